// Stand-in for the BlackBerry API (net_rim_api.jar, not served by any registry): only the members GameCanvas implements.
package net.rim.device.api.system;

public interface TrackwheelListener {
   boolean trackwheelClick(int status, int time);

   boolean trackwheelUnclick(int status, int time);

   boolean trackwheelRoll(int amount, int status, int time);
}
