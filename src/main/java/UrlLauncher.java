public final class UrlLauncher
{
  public static void openUrl(String url)
  {
    boolean bool = false;
    if ((url != null) && (url.length() > 0))
      try {
        bool = GameMidlet.instance.platformRequest(url);
      } catch (Exception e) {
        bool = false;
      }
    if (bool)
      GameMidlet.handleCommand(4100, 0);
  }
}
