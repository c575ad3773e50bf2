/*
 * Holds per-ad layout values as plain fields with getters and setters, with no checks and no
 * derived values; the code that builds an ad view reads them as they are. Every field is a
 * primitive, so an unset field reads 0 (0.0 for img_scale), never null, and a caller cannot tell a
 * value sent as 0 from one that was never sent. Because all fields are primitives, Serializable
 * needs nothing extra, and a StyleConfig travels whole inside its AdInfo.
 */
package com.evrovan.feedads.data.entity.response;

import java.io.Serializable;

/**
 * Look of an ad view: margins in dp, colours as ARGB, text sizes in sp. open_outside_web 1 opens
 * the landing page in the browser; reward_screen_type 1 plays a reward video in landscape.
 */
public class StyleConfig implements Serializable {
    /**
     * An int code; this class gives it no meaning or range, so any value the server sends is
     * stored.
     */
    private int img_type;
    /**
     * Like the other left, top, right and bottom fields, this is in dp. To get pixels, multiply by
     * the display density: for example, 12 dp at density 3.0 is 36 px.
     */
    private int img_left;
    private int img_top;
    private int img_right;
    private int img_bottom;
    /**
     * This is the only floating-point field. It reads 0.0 when unset, so multiplying a size by it
     * gives 0 rather than leaving the size unchanged.
     */
    private double img_scale;
    /**
     * Width and height are separate values, so their ratio is whatever the server sends; a 0 in
     * either one gives a zero dimension if used as is.
     */
    private int small_img_width;
    private int small_img_height;
    private int three_img_space;
    private int head_img_width;
    private int head_img_left;
    private int head_img_right;
    private int head_img_top;
    /**
     * Colours are full ARGB ints, so the alpha byte lands in the sign bit. Opaque white,
     * 0xFFFFFFFF, is -1, and opaque black, 0xFF000000, is -16777216, so negative values are normal
     * here. A value of 0 is fully transparent black.
     */
    private int title_color;
    /**
     * Text sizes are in sp, which scale with the user's font-size setting as well as the density,
     * unlike the dp margins.
     */
    private int title_size;
    private int title_left;
    private int title_top;
    private int title_right;
    /**
     * Line limits are stored as given; 0 is the unset default, and this class does not turn it
     * into "no limit".
     */
    private int title_max_lines;
    private int des_color;
    private int des_size;
    private int des_left;
    private int des_bottom;
    private int des_max_lines;
    private int button_right;
    private int button_bottom;
    /**
     * Like title_color, this is an ARGB int, so a value of 0 gives a fully transparent frame if
     * applied as is.
     */
    private int button_frame_color;
    private int button_text_color;
    private int feed_video_end_button_bg;
    private int feed_video_end_button_text_color;
    private int feed_video_end_button_top;
    private int feed_video_end_title_top;
    private int feed_video_end_title_color;
    private int countdown_num;
    private int is_show_star;
    /**
     * Only the value 1 has a stated meaning for this flag. The class never compares it, so any
     * other value, including the unset 0, is passed on unchanged.
     */
    private int open_outside_web;
    /**
     * Like open_outside_web, this int flag is stored raw; 1 is the value named in the class doc,
     * and nothing here enforces it.
     */
    private int reward_screen_type;

    public int getImg_type() {
        return img_type;
    }

    public void setImg_type(int img_type) {
        this.img_type = img_type;
    }

    public int getImg_left() {
        return img_left;
    }

    public void setImg_left(int img_left) {
        this.img_left = img_left;
    }

    public int getImg_top() {
        return img_top;
    }

    public void setImg_top(int img_top) {
        this.img_top = img_top;
    }

    public int getImg_right() {
        return img_right;
    }

    public void setImg_right(int img_right) {
        this.img_right = img_right;
    }

    public int getImg_bottom() {
        return img_bottom;
    }

    public void setImg_bottom(int img_bottom) {
        this.img_bottom = img_bottom;
    }

    /**
     * Returns the double as stored, with no rounding or bounds, so a negative or very large scale
     * reaches callers unchanged.
     */
    public double getImg_scale() {
        return img_scale;
    }

    public void setImg_scale(double img_scale) {
        this.img_scale = img_scale;
    }

    public int getSmall_img_width() {
        return small_img_width;
    }

    public void setSmall_img_width(int small_img_width) {
        this.small_img_width = small_img_width;
    }

    public int getSmall_img_height() {
        return small_img_height;
    }

    public void setSmall_img_height(int small_img_height) {
        this.small_img_height = small_img_height;
    }

    public int getThree_img_space() {
        return three_img_space;
    }

    public void setThree_img_space(int three_img_space) {
        this.three_img_space = three_img_space;
    }

    public int getHead_img_width() {
        return head_img_width;
    }

    public void setHead_img_width(int head_img_width) {
        this.head_img_width = head_img_width;
    }

    public int getHead_img_left() {
        return head_img_left;
    }

    public void setHead_img_left(int head_img_left) {
        this.head_img_left = head_img_left;
    }

    public int getHead_img_right() {
        return head_img_right;
    }

    public void setHead_img_right(int head_img_right) {
        this.head_img_right = head_img_right;
    }

    public int getHead_img_top() {
        return head_img_top;
    }

    public void setHead_img_top(int head_img_top) {
        this.head_img_top = head_img_top;
    }

    /**
     * Returns the packed ARGB int. Android's Color.alpha(c) is c >>> 24, so for 0x80FF0000 the
     * alpha is 128, a half-transparent red.
     */
    public int getTitle_color() {
        return title_color;
    }

    public void setTitle_color(int title_color) {
        this.title_color = title_color;
    }

    public int getTitle_size() {
        return title_size;
    }

    public void setTitle_size(int title_size) {
        this.title_size = title_size;
    }

    public int getTitle_left() {
        return title_left;
    }

    public void setTitle_left(int title_left) {
        this.title_left = title_left;
    }

    public int getTitle_top() {
        return title_top;
    }

    public void setTitle_top(int title_top) {
        this.title_top = title_top;
    }

    public int getTitle_right() {
        return title_right;
    }

    public void setTitle_right(int title_right) {
        this.title_right = title_right;
    }

    public int getTitle_max_lines() {
        return title_max_lines;
    }

    public void setTitle_max_lines(int title_max_lines) {
        this.title_max_lines = title_max_lines;
    }

    public int getDes_color() {
        return des_color;
    }

    public void setDes_color(int des_color) {
        this.des_color = des_color;
    }

    public int getDes_size() {
        return des_size;
    }

    public void setDes_size(int des_size) {
        this.des_size = des_size;
    }

    public int getDes_left() {
        return des_left;
    }

    public void setDes_left(int des_left) {
        this.des_left = des_left;
    }

    public int getDes_bottom() {
        return des_bottom;
    }

    public void setDes_bottom(int des_bottom) {
        this.des_bottom = des_bottom;
    }

    public int getDes_max_lines() {
        return des_max_lines;
    }

    public void setDes_max_lines(int des_max_lines) {
        this.des_max_lines = des_max_lines;
    }

    public int getButton_right() {
        return button_right;
    }

    public void setButton_right(int button_right) {
        this.button_right = button_right;
    }

    public int getButton_bottom() {
        return button_bottom;
    }

    public void setButton_bottom(int button_bottom) {
        this.button_bottom = button_bottom;
    }

    public int getButton_frame_color() {
        return button_frame_color;
    }

    public void setButton_frame_color(int button_frame_color) {
        this.button_frame_color = button_frame_color;
    }

    public int getButton_text_color() {
        return button_text_color;
    }

    public void setButton_text_color(int button_text_color) {
        this.button_text_color = button_text_color;
    }

    public int getFeed_video_end_button_bg() {
        return feed_video_end_button_bg;
    }

    public void setFeed_video_end_button_bg(int feed_video_end_button_bg) {
        this.feed_video_end_button_bg = feed_video_end_button_bg;
    }

    public int getFeed_video_end_button_text_color() {
        return feed_video_end_button_text_color;
    }

    public void setFeed_video_end_button_text_color(int feed_video_end_button_text_color) {
        this.feed_video_end_button_text_color = feed_video_end_button_text_color;
    }

    public int getFeed_video_end_button_top() {
        return feed_video_end_button_top;
    }

    public void setFeed_video_end_button_top(int feed_video_end_button_top) {
        this.feed_video_end_button_top = feed_video_end_button_top;
    }

    public int getFeed_video_end_title_top() {
        return feed_video_end_title_top;
    }

    public void setFeed_video_end_title_top(int feed_video_end_title_top) {
        this.feed_video_end_title_top = feed_video_end_title_top;
    }

    public int getFeed_video_end_title_color() {
        return feed_video_end_title_color;
    }

    public void setFeed_video_end_title_color(int feed_video_end_title_color) {
        this.feed_video_end_title_color = feed_video_end_title_color;
    }

    public int getCountdown_num() {
        return countdown_num;
    }

    public void setCountdown_num(int countdown_num) {
        this.countdown_num = countdown_num;
    }

    public int getIs_show_star() {
        return is_show_star;
    }

    public void setIs_show_star(int is_show_star) {
        this.is_show_star = is_show_star;
    }

    public int getOpen_outside_web() {
        return open_outside_web;
    }

    public void setOpen_outside_web(int open_outside_web) {
        this.open_outside_web = open_outside_web;
    }

    public int getReward_screen_type() {
        return reward_screen_type;
    }

    public void setReward_screen_type(int reward_screen_type) {
        this.reward_screen_type = reward_screen_type;
    }
}
