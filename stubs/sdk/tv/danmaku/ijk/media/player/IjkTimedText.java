// Stand-in for ijkplayer's subtitle text (not served here).
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
}
