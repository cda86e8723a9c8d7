/*
 * Mutable value object with video size, view size, rotation and scale mode, each defaulting to a
 * 1080x1920 portrait with zero rotation and scale mode. createSnapshot reads it to size its
 * viewport. equals and hashCode cover all six fields, and the copy constructor copies them one by
 * one.
 */
package app.texture;

public class RenderRequest {

    public int videoWidth = 1080;
    public int videoHeight = 1920;
    public int viewWidth = 1080;
    public int viewHeight = 1920;
    public int rotation = 0;
    public int scaleMode = 0;

    public RenderRequest() {
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && RenderRequest.class == o.getClass()) {
            RenderRequest that = (RenderRequest)o;
            return this.videoWidth == that.videoWidth && this.videoHeight == that.videoHeight && this.viewWidth == that.viewWidth && this.viewHeight == that.viewHeight && this.rotation == that.rotation && this.scaleMode == that.scaleMode;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The fields are mixed in the same order that equals compares them. With the defaults, the
        // first steps give 629+1080=1709, then 1709*37+1920=65153; later steps overflow int and
        // wrap, which is harmless for a hash.
        int result = 17 * 37 + this.videoWidth;
        result = result * 37 + this.videoHeight;
        result = result * 37 + this.viewWidth;
        result = result * 37 + this.viewHeight;
        result = result * 37 + this.rotation;
        result = result * 37 + this.scaleMode;
        return result;
    }

    public RenderRequest(RenderRequest that) {
        this.videoWidth = that.videoWidth;
        this.videoHeight = that.videoHeight;
        this.viewWidth = that.viewWidth;
        this.viewHeight = that.viewHeight;
        this.rotation = that.rotation;
        this.scaleMode = that.scaleMode;
    }

}
