// Stand-in for the BlackBerry API (net_rim_api.jar, not served by any registry): only the members GameCanvas implements.
package net.rim.device.api.system;

public interface KeyListener {
   boolean keyChar(char key, int status, int time);

   boolean keyDown(int keycode, int time);

   boolean keyRepeat(int keycode, int time);

   boolean keyStatus(int keycode, int time);

   boolean keyUp(int keycode, int time);
}
