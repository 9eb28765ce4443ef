/*
 * Plain mutable holder for a document's playback display settings. It holds font size in pixels,
 * mirroring, speed and font-size progress values, a font colour index, font type, glide direction,
 * switch and loop flags, a tag display flag and four wave values. It has no logic: each private
 * field is read and written only through its getter and setter, and a new instance reports the
 * initial values below until something is set.
 */
package com.soldafen.teleprompter_x17.custom;

public class DocumentPlayBean {
    /**
     * With no initializer it starts at 0.0f, while the two progress fields start at 5 and 10.
     */
    private float fontSizePx;
    private boolean isMirror = false;
    private int speedProgress = 5;
    private int fontSizeProgress = 10;
    private int fontColorPos = 0;
    private int fontType = 1;
    private int glideDirection = 0;
    private boolean isSwitchOpen = false;
    /**
     * All four wave values start at -1 and keep it until their setters are called; no range is
     * checked.
     */
    private int waveLeft = -1;
    private int waveTop = -1;
    private int waveLeftP = -1;
    private int waveTopP = -1;
    private boolean isLoopOpen = false;
    /**
     * The only flag that starts true; mirror, switch and loop all start false.
     */
    private boolean isDisPlayTag = true;


    public float getFontSizePx() {
        return fontSizePx;
    }

    public void setFontSizePx(float fontSizePx) {
        this.fontSizePx = fontSizePx;
    }

    public boolean isMirror() {
        return isMirror;
    }

    public void setMirror(boolean mirror) {
        isMirror = mirror;
    }

    public int getSpeedProgress() {
        return speedProgress;
    }

    public void setSpeedProgress(int speedProgress) {
        this.speedProgress = speedProgress;
    }

    public int getFontSizeProgress() {
        return fontSizeProgress;
    }

    public void setFontSizeProgress(int fontSizeProgress) {
        this.fontSizeProgress = fontSizeProgress;
    }

    public int getFontColorPos() {
        return fontColorPos;
    }

    public void setFontColorPos(int fontColorPos) {
        this.fontColorPos = fontColorPos;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public int getGlideDirection() {
        return glideDirection;
    }

    public void setGlideDirection(int glideDirection) {
        this.glideDirection = glideDirection;
    }

    public boolean isSwitchOpen() {
        return isSwitchOpen;
    }

    public void setSwitchOpen(boolean switchOpen) {
        isSwitchOpen = switchOpen;
    }

    public int getWaveLeft() {
        return waveLeft;
    }

    public void setWaveLeft(int waveLeft) {
        this.waveLeft = waveLeft;
    }

    public int getWaveTop() {
        return waveTop;
    }

    public void setWaveTop(int waveTop) {
        this.waveTop = waveTop;
    }

    public int getWaveLeftP() {
        return waveLeftP;
    }

    public void setWaveLeftP(int waveLeftP) {
        this.waveLeftP = waveLeftP;
    }

    public int getWaveTopP() {
        return waveTopP;
    }

    public void setWaveTopP(int waveTopP) {
        this.waveTopP = waveTopP;
    }

    public boolean isLoopOpen() {
        return isLoopOpen;
    }

    public void setLoopOpen(boolean loopOpen) {
        isLoopOpen = loopOpen;
    }

    public boolean isDisPlayTag() {
        return isDisPlayTag;
    }

    public void setDisPlayTag(boolean disPlayTag) {
        isDisPlayTag = disPlayTag;
    }
}
