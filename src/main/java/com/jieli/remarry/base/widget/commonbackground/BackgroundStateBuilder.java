/*
 * Builds a background that changes with the view's state from three BackgroundDrawable instances:
 * disabled, normal and pressed. Callers edit one state through getDisabled, getNormal or
 * getPressed, or all three at once through a BackgroundBatch from newBatch. apply then wraps the
 * three in a StateListDrawable and sets it as the view background. The drawables are created once
 * in the constructor and shared by every apply call, so edits made after apply reach views already
 * applied on their next redraw.
 */
package com.jieli.remarry.base.widget.commonbackground;

import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

public class BackgroundStateBuilder {

    /**
     * Indexed by the STATE_ constants; it always holds three drawables, created in the
     * constructor.
     */
    private BackgroundDrawable[] backgrounds;
    private final static int STATE_DISABLED = 0;
    private final static int STATE_NORMAL = 1;
    private final static int STATE_PRESSED = 2;

    /**
     * Package-private; callers go through CommonBackgroundFactory.newStateBuilder or
     * createStateBuilder.
     */
    BackgroundStateBuilder() {
        backgrounds = new BackgroundDrawable[3];
        for (int i = 0; i < backgrounds.length; i++) {
            backgrounds[i] = new BackgroundDrawable();
        }
    }

    public BackgroundBatch newBatch() {
        return new BackgroundBatch(this);
    }

    /**
     * A StateListDrawable uses the first entry whose states all match, so the order sets priority.
     * A disabled view gets the disabled drawable even while pressed, and the pressed drawable
     * needs the view enabled as well.
     */
    public void apply(View view) {
        if (view != null) {
            StateListDrawable background = new StateListDrawable();
            // The negated attribute matches only when the view is not enabled.
            background.addState(new int[] { -android.R.attr.state_enabled }, backgrounds[STATE_DISABLED]);
            background.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, backgrounds[STATE_PRESSED]);
            background.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, backgrounds[STATE_NORMAL]);
            background.addState(new int[] { android.R.attr.state_enabled }, backgrounds[STATE_NORMAL]);
            background.addState(new int[] { android.R.attr.state_focused }, backgrounds[STATE_NORMAL]);
            // An empty state set matches any state, so it catches views that match none of the
            // entries above.
            background.addState(new int[] {}, backgrounds[STATE_NORMAL]);
            background.addState(new int[] { android.R.attr.state_window_focused }, backgrounds[STATE_DISABLED]);

            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(background);
            } else {
                view.setBackgroundDrawable(background);
            }
            // Clickable views take the pressed state while touched, which is what selects the
            // pressed drawable.
            view.setClickable(true);
        }
    }

    /**
     * Returns the live drawable typed as an editor, so edits land directly on that state.
     */
    public BackgroundEditor getDisabled() {
        return backgrounds[STATE_DISABLED];
    }

    public BackgroundEditor getNormal() {
        return backgrounds[STATE_NORMAL];
    }

    public BackgroundEditor getPressed() {
        return backgrounds[STATE_PRESSED];
    }

    /**
     * Other names the screens use: common and commonState edit all states at once like newBatch;
     * normal, normalState, pressed and pressedState edit one state; applyTo and into apply.
     */
    public BackgroundBatch common() {
        return newBatch();
    }

    public BackgroundBatch commonState() {
        return newBatch();
    }

    public BackgroundEditor normal() {
        return getNormal();
    }

    public BackgroundEditor normalState() {
        return getNormal();
    }

    public BackgroundEditor pressed() {
        return getPressed();
    }

    public BackgroundEditor pressedState() {
        return getPressed();
    }

    public void applyTo(View view) {
        apply(view);
    }

    public void into(View view) {
        apply(view);
    }

    /**
     * Editor that applies each call to all three state drawables of its owner and holds no style
     * state of its own.
     */
    public class BackgroundBatch implements BackgroundEditor {

        /**
         * The builder whose backgrounds array every setter loops over.
         */
        private BackgroundStateBuilder owner;

        BackgroundBatch(BackgroundStateBuilder owner) {
            this.owner = owner;
        }

        @Override
        public void apply(View view) {
            // Null views are dropped here as well as in owner.apply.
            if (view != null) {
                owner.apply(view);
            }
        }

        @Override
        public BackgroundEditor setShape(int shape) {
            // Visits disabled, normal and pressed in turn, giving each the same value.
            for (BackgroundDrawable background : owner.backgrounds) {
                background.setShape(shape);
            }
            return this;
        }

        @Override
        public BackgroundEditor setRadius(int radius) {
            for (BackgroundDrawable background : owner.backgrounds) {
                background.setRadius(radius);
            }
            return this;
        }

        @Override
        public BackgroundEditor setColorNormal(int color) {
            for (BackgroundDrawable background : owner.backgrounds) {
                background.setColorNormal(color);
            }
            return this;
        }

        @Override
        public BackgroundEditor setColorStroke(int color) {
            for (BackgroundDrawable background : owner.backgrounds) {
                background.setColorStroke(color);
            }
            return this;
        }

        @Override
        public BackgroundEditor setBitmap(Bitmap bitmap) {
            // Each drawable builds its own BitmapShader over the one shared Bitmap; a null bitmap
            // leaves all three unchanged.
            for (BackgroundDrawable background : owner.backgrounds) {
                background.setBitmap(bitmap);
            }
            return this;
        }

        @Override
        public BackgroundEditor setFillMode(int fillMode) {
            for (BackgroundDrawable background : owner.backgrounds) {
                background.setFillMode(fillMode);
            }
            return this;
        }

        @Override
        public BackgroundEditor setStrokeMode(int strokeMode) {
            for (BackgroundDrawable background : owner.backgrounds) {
                background.setStrokeMode(strokeMode);
            }
            return this;
        }

        @Override
        public BackgroundEditor setScaleType(int type) {
            for (BackgroundDrawable background : owner.backgrounds) {
                background.setScaleType(type);
            }
            return this;
        }

        @Override
        public BackgroundEditor setStrokeWidth(int width) {
            for (BackgroundDrawable background : owner.backgrounds) {
                background.setStrokeWidth(width);
            }
            return this;
        }

        @Override
        public BackgroundEditor setDashSolid(int solidWidth) {
            for (BackgroundDrawable background : owner.backgrounds) {
                background.setDashSolid(solidWidth);
            }
            return this;
        }

        @Override
        public BackgroundEditor setDashSpace(int spaceWidth) {
            for (BackgroundDrawable background : owner.backgrounds) {
                background.setDashSpace(spaceWidth);
            }
            return this;
        }
    

        /**
         * Other names the screens chain with. They return the batch, so the chain stays on all
         * three states.
         */
        public BackgroundBatch shape(int shape) {
            // Calls the editor setter and returns this typed as BackgroundBatch, so the batch-only
            // aliases stay available in the chain.
            setShape(shape);
            return this;
        }

        public BackgroundBatch shapeType(int shape) {
            setShape(shape);
            return this;
        }

        public BackgroundBatch setShapeType(int shape) {
            setShape(shape);
            return this;
        }

        @Override
        public BackgroundBatch setCornerRadius(int radius) {
            setRadius(radius);
            return this;
        }

        public BackgroundBatch strokeWidth(int width) {
            setStrokeWidth(width);
            return this;
        }

        public BackgroundBatch borderWidth(int width) {
            setStrokeWidth(width);
            return this;
        }

        @Override
        public BackgroundBatch setSolidColor(int color) {
            // Sets the fill colour of all three states; edit getPressed or getDisabled afterwards
            // to make a state differ.
            setColorNormal(color);
            return this;
        }

        @Override
        public BackgroundBatch setColor(int color) {
            setColorNormal(color);
            return this;
        }

        @Override
        public BackgroundBatch solidColor(int color) {
            setColorNormal(color);
            return this;
        }

        @Override
        public BackgroundBatch backgroundColor(int color) {
            setColorNormal(color);
            return this;
        }

        @Override
        public void applyTo(View view) {
            apply(view);
        }
    }
}
