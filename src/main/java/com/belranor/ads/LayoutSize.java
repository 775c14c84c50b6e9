package com.belranor.ads;

/**
 * Two parallel sets of layout values; each field ending in _0 pairs with the unsuffixed field of
 * the same name. Fields are public and unvalidated.
 */
public class LayoutSize {
    public float closeSize;
    public float bottomMargin;
    public float mediaHeight;
    public float titleHeight;
    public float bodyHeight;
    public float buttonHeight;
    public int closeShow;
    public int delayTimeShow;
    public float bottomHeight;
    public float closeSize_0;
    public float bottomMargin_0;
    public float mediaHeight_0;
    public float titleHeight_0;
    public float bodyHeight_0;
    public float buttonHeight_0;
    public int closeShow_0;
    public int delayTimeShow_0;
    public float bottomHeight_0;

    /**
     * The two sets have different defaults, e.g. closeSize 12 vs closeSize_0 25, closeShow 1 vs
     * closeShow_0 0.
     */
    public LayoutSize() {
        this.closeSize = 12f;
        this.bottomMargin = 12f;
        this.mediaHeight = 220f;
        this.titleHeight = 70f;
        this.bodyHeight = 60f;
        this.buttonHeight = 85f;
        this.closeShow = 1;
        this.delayTimeShow = 1;
        this.bottomHeight = 5f;
        this.closeSize_0 = 25f;
        this.bottomMargin_0 = 10f;
        this.mediaHeight_0 = 230f;
        this.titleHeight_0 = 80f;
        this.bodyHeight_0 = 45f;
        this.buttonHeight_0 = 78f;
        this.closeShow_0 = 0;
        this.delayTimeShow_0 = 1;
        this.bottomHeight_0 = 1f;
    }
}
