package com.flurry.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

// View displayed for a full ad
final class z extends RelativeLayout {
    private p ad;
    private k page;
    private int style;

    /**
     * Styles 1 and 2 build the ad layout; any other style leaves the view empty but still
     * focusable.
     */
    public z(Context context, p theAd, k thePage, x styles, int style, boolean titleAndDescription) {
        super( context );

        ad = theAd;  // store parent ad in instance var
        page = thePage; // store parent page in instance var
        q unit = thePage.b;
        this.style = style;

        // create Ad layout based on given instructions and content
        switch ( style ) {
            case 1:
                break;
            case 2:
                // True builds the title-and-description layout, false the bullet layout.
                if (titleAndDescription) {
                    buildLayout( context, styles, unit, false );
                } else {
                    buildLayout( context, styles, unit, true );
                }
                // Built once: the build below is style 1's.
                setFocusable( true );
                return;
            default:
                setFocusable( true );
                return;
        }

        if (titleAndDescription) {
            buildLayout( context, styles, unit, false );
        } else {
            buildLayout( context, styles, unit, true );
        }

        setFocusable( true );
    }

    /**
     * Builds the children from the unit's texts and images. The RelativeLayout rules below find
     * views by id, so each id must be set before a rule reads it.
     */
    private void buildLayout(Context context, x styles, q unit, boolean bulletLayout) {
        // Create layout
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // Create images and texts for this layout
        String titleStr = unit.d;
        String descStr = unit.c;
        v fontStyles = styles.d;

        // Create thumbnail image
        ImageView thumbnailImage = new ImageView(context);
        thumbnailImage.setId(1);
        a_2 imgElem = unit.h;

        if (imgElem != null) {
            byte[] imgBytes = imgElem.e;
            Bitmap thumbnailBitmap = BitmapFactory
                    .decodeByteArray(imgBytes, 0, imgBytes.length);
            if (thumbnailBitmap == null ) {
                am.a("FlurryAgent", "Ad with bad image: " + unit.d + ", data: " + imgBytes);
            }

            // If decoding fails, the empty ImageView is still added, so the text views keep their
            // RIGHT_OF and ALIGN_TOP anchor.
            if (thumbnailBitmap != null) {
                // ARGB_8888 is needed so the clipped corners can hold zero alpha.
                Bitmap rounded = Bitmap.createBitmap(thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(rounded);

                Paint paint = new Paint();

                Rect rect = new Rect( 0, 0, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight() );

                RectF rectF = new RectF(rect);
                float roundPx = m.a(context, 8);

                paint.setAntiAlias(true);

                // The canvas starts fully transparent, so everything outside the rounded rectangle
                // stays transparent.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(Color.BLACK);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                // SRC_IN keeps thumbnail pixels only where the rounded rectangle was drawn, so the
                // shape must be painted first.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(thumbnailBitmap, rect, rect, paint);

                // SDK holds the API level as a string; the shadow is added only from level 5 on.
                if ( Integer.parseInt( Build.VERSION.SDK ) > 4 ) {
                    // shadow
                    BlurMaskFilter maskFilter = new BlurMaskFilter( 3f, BlurMaskFilter.Blur.OUTER );
                    Paint shadowPaint = new Paint();
                    shadowPaint.setMaskFilter( maskFilter );
                    int[] offsetXY = new int[2];
                    // An OUTER blur makes the alpha bitmap larger than the thumbnail, and offsetXY
                    // receives where it starts relative to the thumbnail.
                    Bitmap shadowed = rounded.extractAlpha( shadowPaint, offsetXY );
                    // The extracted alpha is copied into a mutable ARGB_8888 bitmap so the
                    // thumbnail can be drawn onto it.
                    shadowed = shadowed.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas shadowCanvas = new Canvas( shadowed );
                    // Drawing at the negated offset centres the thumbnail inside its blurred halo.
                    shadowCanvas.drawBitmap( rounded, -offsetXY[0], -offsetXY[1], null );
                    rounded = shadowed;
                }

                thumbnailImage.setImageBitmap( rounded );
                m.a( context, thumbnailImage, m.a( context,
                        fontStyles.m ), m.a( context, fontStyles.n ) );
                thumbnailImage.setScaleType( ImageView.ScaleType.FIT_XY );
            }
        }

        // Set ad background
        String adBack = fontStyles.c;
        a_2 backgroundProp = ad.a( adBack );

        if (backgroundProp != null) {
            byte[] bgBytes = backgroundProp.e;
            Bitmap bitmapBg = BitmapFactory.decodeByteArray(bgBytes, 0,
                    bgBytes.length);

            Drawable background;
            // Only images carrying a compiled nine-patch chunk get stretchable borders; any other
            // image becomes a plain BitmapDrawable. Bytes that do not decode leave no background,
            // as a bad thumbnail leaves an empty image.
            if ( bitmapBg == null ) {
                background = null;
            } else if ( NinePatch.isNinePatchChunk( bitmapBg.getNinePatchChunk() ) ) {
                background = new NinePatchDrawable( bitmapBg, bitmapBg.getNinePatchChunk(),
                        new Rect(), null );
            } else {
                background = new BitmapDrawable( bitmapBg );
            }
            setBackgroundDrawable( background );
        }

        // Create title text
        TextView titleText = new TextView(context);
        titleText.setId(5);
        titleText.setPadding( 0, 0, 0, 0 );

        TextView descriptionText = new TextView(context);
        descriptionText.setId(3);
        descriptionText.setPadding( 0, 0, 0, 0 );

        // Ids differ by layout: the bullet layout uses 5 for the bullet line and 3 for the title,
        // the other uses 3 for the title and 4 for the description. BELOW reads titleText's id
        // when the rule is added, so the description follows either way.
        if ( bulletLayout ) {
            // set title parameters
            titleText.setTextColor(fontStyles.f);
            titleText.setTextSize(fontStyles.e);
            titleText.setText("\u2022 " + fontStyles.b);
            titleText.setTypeface(Typeface.create(fontStyles.d, Typeface.NORMAL));

            // set description parameters
            descriptionText.setTextColor(fontStyles.i);
            descriptionText.setTextSize(fontStyles.h);
            descriptionText.setTypeface(Typeface.create(fontStyles.g,
                    Typeface.NORMAL));
            descriptionText.setText(titleStr);
        } else {
            // set title parameters

            titleText.setId(3);
            titleText.setText(titleStr);
            titleText.setTextColor(fontStyles.i);
            titleText.setTextSize(fontStyles.h);
            titleText.setTypeface(Typeface.create(fontStyles.g, Typeface.NORMAL));

            // set description parameters
            descriptionText.setId(4);
            descriptionText.setText(descStr);
            descriptionText.setTextColor(fontStyles.l);
            descriptionText.setTextSize(fontStyles.k);
            descriptionText.setTypeface(Typeface.create(fontStyles.j,
                    Typeface.NORMAL));
        }

        // Make layout wrap its content
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // The WRAP_CONTENT params set just above replace the FILL_PARENT ones from the start of
        // this method.
        LayoutParams layout;

        // Add an empty full-width image view
        ImageView imageBack = new ImageView(context);
        layout = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(imageBack, layout);

        // Right margin of the thumbnail
        int thumbnailRightMargin = fontStyles.q - (fontStyles.o << 1) - fontStyles.m;

        // Position thumbnail image id=1
        layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layout.addRule(ALIGN_PARENT_LEFT);
        // RelativeLayout adds an anchor's right margin when placing RIGHT_OF children, so this
        // margin also shifts both text views. With q = 320, o = 10 and m = 48 it is 320 - 20 - 48
        // = 252.
        layout.setMargins(fontStyles.o, fontStyles.p, thumbnailRightMargin, 0);
        addView(thumbnailImage, layout);

        // Position title TextView
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleParams.addRule(ALIGN_TOP, thumbnailImage.getId());
        titleParams.addRule(RIGHT_OF, thumbnailImage.getId());
        titleParams.setMargins(0, 0, 0, 0);
        addView(titleText, titleParams);

        // Position description TextView
        layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        layout.addRule(RIGHT_OF, thumbnailImage.getId());
        layout.addRule(BELOW, titleText.getId());

        layout.setMargins(0, -2, 0, 0);

        addView(descriptionText, layout);
    }

    final k a() {
        return page;
    }

    /**
     * Lets the owner attach this view to another page without rebuilding it.
     */
    final void a( k thePage ) {
        page = thePage;
    }
}
