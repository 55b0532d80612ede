// Stand-in for the BlackBerry API (net_rim_api.jar, not served by any registry): only the members GameCanvas implements.
package net.rim.device.api.system;

public interface GlobalEventListener {
   void eventOccurred(long guid, int data0, int data1, Object object0, Object object1);
}
