/*
 * Sets a Roboto typeface from the app's assets on every instance: regular from both constructors,
 * and switchable through setRobotoFaceType. Each face is read from its asset file once and kept in
 * a static map shared by all views.
 */
package com.obnono.frankross.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.EnumMap;
import java.util.Map;

/**
 * A TextView in Roboto, read from assets/fonts. Regular unless set otherwise.
 */
public class RobotoTextView extends AppCompatTextView {

    public enum FaceType {
        REGULAR("fonts/Roboto-Regular.ttf"), MEDIUM("fonts/Roboto-Medium.ttf");

        private final String assetPath;

        FaceType(String assetPath) {
            this.assetPath = assetPath;
        }
    }

    /**
     * Typefaces are loaded once per face and shared by every view.
     */
    private static final Map<FaceType, Typeface> TYPEFACES = new EnumMap<>(FaceType.class);

    public RobotoTextView(Context context) {
        super(context);
        setRobotoFaceType(FaceType.REGULAR);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRobotoFaceType(FaceType.REGULAR);
    }

    /**
     * Keeps the bold/italic style set in XML (android:textStyle) on top of the face.
     */
    public void setRobotoFaceType(FaceType faceType) {
        Typeface typeface = TYPEFACES.get(faceType);
        if (typeface == null) {
            // Only the first request for a face reads the asset; later views reuse the cached
            // Typeface.
            typeface = Typeface.createFromAsset(getContext().getAssets(), faceType.assetPath);
            TYPEFACES.put(faceType, typeface);
        }
        // The style comes from the typeface already on the view, which the XML constructor has set
        // from the attributes; with no typeface, plain style is used.
        Typeface current = getTypeface();
        setTypeface(typeface, current == null ? Typeface.NORMAL : current.getStyle());
    }
}
