/*
 * Holds player configuration values, most left at Java defaults; the constructor sets decode mode
 * 4, render mode 1, zero retries, volume 1.0 and speed 1.0, and both channel volumes start at 1.0.
 */
package app.player.engine;

public class PlayerConfigState {
    public int sourceType;
    public String sourceUrl;
    public String cacheKey;
    public int bufferSize;
    public int decodeMode;
    public int renderMode;
    public boolean autoPlay;
    public boolean mute;
    public float volume;
    public int retryCount;
    public float speed;
    public int renderType;
    public int audioFocusType;
    public int audioFocusPriority;
    public boolean audioFocusLowestOwner;
    public boolean renderFstFrameWhenStop;
    public int renderHeightFromTop;
    public int encryptType;
    public String rc4Key;
    public String userAgent;
    public float leftVolume = 1.0f;
    public float rightVolume = 1.0f;
    public PlayerConfigState() {
        this.decodeMode = 4;
        this.renderMode = 1;
        this.retryCount = 0;
        this.volume = 1.0f;
        this.speed = 1.0f;
    }
}
