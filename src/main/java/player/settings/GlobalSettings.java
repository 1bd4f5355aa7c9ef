/*
 * Holds one static, writable fast-forward and rewind interval, 10 * 1000.
 */
package player.settings;

public class GlobalSettings {
	//快进快退的间隔
	public static  int FastForwardInterval = 10 * 1000;
}
