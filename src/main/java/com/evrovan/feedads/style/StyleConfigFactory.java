/*
 * Builds a StyleConfig preset of layout values for a numeric ad style type. Codes that share a
 * preset fall through to the same case; most groups pair a 1xx code with the same code plus 100,
 * while 102 stands alone. A code that is not listed gets a StyleConfig on which no setter has run.
 * Each call returns a new object, so a caller may change it without touching other callers'
 * presets.
 */
package com.evrovan.feedads.style;

import com.evrovan.feedads.data.entity.response.StyleConfig;

public class StyleConfigFactory {
    public static StyleConfig getStyleConfig(int type) {
        StyleConfig styleConfig = new StyleConfig();

        switch (type) {
            case 103:
            case 105:
            case 203:
            case 205:
                // This group and the 119 group both set the video end-screen fields and image
                // scale 0.56; only this group sets img_type 4, and it differs in title_top (20
                // here, 5 there), des_size (12 against 17) and button_bottom (20 against 10), with
                // no max-line limits and no head image.
                styleConfig.setImg_type(4);
                styleConfig.setImg_left(17);
                styleConfig.setImg_top(10);
                styleConfig.setImg_right(17);
                styleConfig.setImg_bottom(6);
                styleConfig.setImg_scale(0.56);
                styleConfig.setTitle_color(0xFF222222);
                styleConfig.setTitle_size(14);
                styleConfig.setTitle_left(17);
                styleConfig.setTitle_top(20);
                styleConfig.setTitle_right(17);
                styleConfig.setDes_color(0xFF999999);
                styleConfig.setDes_size(12);
                styleConfig.setDes_left(17);
                styleConfig.setButton_right(17);
                styleConfig.setButton_bottom(20);
                styleConfig.setButton_frame_color(0xFF2C7FE7);
                styleConfig.setButton_text_color(0xFF2C7FE7);
                styleConfig.setFeed_video_end_button_bg(0xFF2C7FE7);
                styleConfig.setFeed_video_end_button_text_color(0xFFFFFFFF);
                styleConfig.setFeed_video_end_button_top(15);
                styleConfig.setFeed_video_end_title_top(10);
                styleConfig.setFeed_video_end_title_color(0xFFFFFFFF);
                break;
            case 101:
            case 201:
                // The only group with image type 1 and a fixed small image size of 110 by 72
                // instead of a scale; title and description both use size 14 and are limited to
                // two lines.
                styleConfig.setImg_type(1);
                styleConfig.setSmall_img_width(110);        //设置小图大小
                styleConfig.setSmall_img_height(72);        //设置小图大小
                styleConfig.setImg_left(17);
                styleConfig.setImg_top(10);
                styleConfig.setImg_right(11);
                styleConfig.setImg_bottom(10);
                styleConfig.setTitle_color(0xFF222222);
                styleConfig.setTitle_size(14);
                styleConfig.setDes_color(0xFF999999);
                styleConfig.setDes_size(14);
                styleConfig.setButton_text_color(0xFF2C7FE7);     //设置按钮字体颜色
                styleConfig.setButton_frame_color(0xFF2C7FE7);   //设置按钮的边框颜色
                styleConfig.setButton_right(17);
                styleConfig.setTitle_right(17);
                styleConfig.setDes_max_lines(2);
                styleConfig.setTitle_max_lines(2);
                break;
            case 102:
                // No img_type is set here, so the StyleConfig default stays; this is the only
                // preset with three_img_space and des_bottom, and its image scale is 0.65.
                styleConfig.setImg_left(17);
                styleConfig.setImg_top(10);
                styleConfig.setImg_right(17);
                styleConfig.setImg_bottom(10);
                styleConfig.setImg_scale(0.65);
                styleConfig.setThree_img_space(6);
                styleConfig.setTitle_color(0xFF222222);
                styleConfig.setTitle_size(14);
                styleConfig.setTitle_left(17);
                styleConfig.setTitle_top(20);
                styleConfig.setTitle_right(17);
                styleConfig.setDes_color(0xFF999999);
                styleConfig.setDes_size(12);
                styleConfig.setDes_left(17);
                styleConfig.setDes_bottom(20);
                styleConfig.setButton_frame_color(0xFF2C7FE7);
                styleConfig.setButton_text_color(0xFF2C7FE7);
                styleConfig.setButton_right(17);
                styleConfig.setDes_max_lines(2);
                styleConfig.setTitle_max_lines(2);
                break;
            case 119:
            case 120:
            case 219:
            case 220:
                // Only this group sets head image fields: width 30, 17 from the left and from the
                // right, and 10 from the top.
                styleConfig.setHead_img_width(30);
                styleConfig.setHead_img_left(17);
                styleConfig.setHead_img_right(17);
                styleConfig.setHead_img_top(10);
                styleConfig.setDes_left(7);
                // Image scale and margins match the 103 group exactly: scale 0.56 with left 17,
                // top 10, right 17 and bottom 6.
                styleConfig.setImg_scale(0.56);
                styleConfig.setImg_left(17);
                styleConfig.setImg_top(10);
                styleConfig.setImg_right(17);
                styleConfig.setImg_bottom(6);
                styleConfig.setTitle_size(14);
                styleConfig.setTitle_left(17);
                styleConfig.setTitle_top(5);
                styleConfig.setTitle_right(17);
                styleConfig.setTitle_color(0xFF222222);
                styleConfig.setDes_color(0xFF999999);
                styleConfig.setDes_size(17);
                styleConfig.setDes_left(5);
                styleConfig.setButton_right(17);
                styleConfig.setButton_bottom(10);
                styleConfig.setButton_frame_color(0xFF2C7FE7);
                styleConfig.setButton_text_color(0xFF2C7FE7);
                styleConfig.setFeed_video_end_button_bg(0xFF2C7FE7);
                styleConfig.setFeed_video_end_button_text_color(0xFFFFFFFF);
                styleConfig.setFeed_video_end_button_top(15);
                styleConfig.setFeed_video_end_title_top(10);
                styleConfig.setFeed_video_end_title_color(0xFFFFFFFF);
                styleConfig.setDes_max_lines(2);
                styleConfig.setTitle_max_lines(2);
                styleConfig.setFeed_video_end_button_bg(0xFF2C7FE7); // 设置视频落版页运营button的背景颜色
                styleConfig.setFeed_video_end_button_text_color(0xFFFFFFFF); // 设置视频落版页运营button的文字颜色
                styleConfig.setFeed_video_end_button_top(15); // 设置视频落版页运营button的top
                styleConfig.setFeed_video_end_title_top(10);
                styleConfig.setFeed_video_end_title_color(0xFFFFFFFF);  // 设置视频落版页标题文字颜色
                break;
            case 111:
            case 112:
            case 118:
            case 211:
            case 212:
            case 218:
                // These six codes set the countdown to 5 and is_show_star to 1, a white
                // description at size 16, and the button colors; margins and image values keep
                // their defaults.
                styleConfig.setCountdown_num(5);    //设置倒计时的时间
                styleConfig.setIs_show_star(1);
                styleConfig.setDes_size(16);
                styleConfig.setDes_color(0xFFFFFFFF);
                styleConfig.setButton_frame_color(0xFF2C7FE7);
                styleConfig.setButton_text_color(0xFF2C7FE7);
                break;
            // Unlisted codes, including 0 and negatives, end here and get the untouched
            // StyleConfig.
            default:
                break;
        }

        return styleConfig;
    }
}
