/**
 * Hands a non-empty URL to the platform and, if the platform requires the app to exit first,
 * issues command 4100.
 */
public final class UrlLauncher
{
  public static void openUrl(String url)
  {
    boolean mustExit = false;
    if ((url != null) && (url.length() > 0))
      try {
        mustExit = HG.instance.platformRequest(url);
      } catch (Exception e) {
        // A request that throws is treated as not needing an exit.
        mustExit = false;
      }
    if (mustExit)
      HG.handleCommand(4100, 0);
  }
}
