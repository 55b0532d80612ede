public final class UrlLauncher
{
  public static void openUrl(String url)
  {
    boolean bool = false;
    if ((url != null) && (url.length() > 0))
      try {
        bool = HG.instance.platformRequest(url);
      } catch (Exception e) {
        bool = false;
      }
    if (bool)
      HG.handleCommand(4100, 0);
  }
}
