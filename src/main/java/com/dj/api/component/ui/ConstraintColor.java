package com.dj.api.component.ui;

import com.dj.api.api.IMgr;

/**
 * A set of related colors of one role (text, background...): the main color, its soft, strong
 * and weak shades, and the same for the transposed (contrasting) color.
 */
public interface ConstraintColor {

    Companion Companion = new Companion();

    int getColor();

    int getSoft();

    int getStrong();

    int getWeak();

    int getTranspose();

    int getTransposeSoft();

    int getTransposeStrong();

    int getTransposeWeak();

    int getVersion();

    final class Companion {

        /** Used when no text color set is registered: dark text on a light page. */
        private static final ConstraintColor DEFAULT_TEXT = new ConstraintColor() {
            @Override
            public int getColor() {
                return 0xFF222222;
            }

            @Override
            public int getSoft() {
                return 0x99222222;
            }

            @Override
            public int getStrong() {
                return 0xFF000000;
            }

            @Override
            public int getWeak() {
                return 0x66222222;
            }

            @Override
            public int getTranspose() {
                return 0xFFFFFFFF;
            }

            @Override
            public int getTransposeSoft() {
                return 0x99FFFFFF;
            }

            @Override
            public int getTransposeStrong() {
                return 0xFFFFFFFF;
            }

            @Override
            public int getTransposeWeak() {
                return 0x66FFFFFF;
            }

            @Override
            public int getVersion() {
                return 0;
            }
        };

        private Companion() {
        }

        /** The text colors: the registered ConstraintColor, else dark text colors. */
        public ConstraintColor getText() {
            IMgr mgr = IMgr.getMgr();
            ConstraintColor color = mgr == null ? null : mgr.get(ConstraintColor.class);
            return color != null ? color : DEFAULT_TEXT;
        }
    }
}
