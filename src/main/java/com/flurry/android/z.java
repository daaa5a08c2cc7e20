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
    private p a;
    private k b;
    private int c;

    /**
     * Styles 1 and 2 build the ad layout; any other style leaves the view empty but still
     * focusable.
     */
    public z(Context context, p theAd, k thePage, x styles, int style, boolean formatBullet) {
        super( context );

        a = theAd;  // store parent ad in instance var
        b = thePage; // store parent page in instance var
        q unit = thePage.b;
        c = style;

        // create Ad layout based on given instructions and content
        switch ( c ) {
            case 1:
                break;
            case 2:
                // The flag is passed inverted: true builds the title-and-description layout, false
                // builds the bullet layout.
                if (formatBullet) {
                    a( context, styles, unit, false );
                } else {
                    a( context, styles, unit, true );
                }
                // Built once: the build below is style 1's.
                setFocusable( true );
                return;
            default:
                setFocusable( true );
                return;
        }

        if (formatBullet) {
            a( context, styles, unit, false );
        } else {
            a( context, styles, unit, true );
        }

        setFocusable( true );
    }

    /**
     * Builds the children from the unit's texts and images. The RelativeLayout rules below find
     * views by id, so each id must be set before a rule reads it.
     */
    private void a(Context context, x styles, q unit, boolean isBanner) {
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
                    Bitmap bitmap2 = rounded.extractAlpha( shadowPaint, offsetXY );
                    // The extracted alpha is copied into a mutable ARGB_8888 bitmap so the
                    // thumbnail can be drawn onto it.
                    bitmap2 = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas2 = new Canvas( bitmap2 );
                    // Drawing at the negated offset centres the thumbnail inside its blurred halo.
                    canvas2.drawBitmap( rounded, -offsetXY[0], -offsetXY[1], null );
                    rounded = bitmap2;
                }

                thumbnailImage.setImageBitmap( rounded );
                m.a( context, thumbnailImage, m.a( context,
                        fontStyles.m ), m.a( context, fontStyles.n ) );
                thumbnailImage.setScaleType( ImageView.ScaleType.FIT_XY );
            }
        }

        // Set ad background
        String adBack = fontStyles.c;
        a_2 backgroundProp = a.a( adBack );

        if (backgroundProp != null) {
            byte[] bgBytes = backgroundProp.e;
            Bitmap bitmapBg = BitmapFactory.decodeByteArray(bgBytes, 0,
                    bgBytes.length);

            Drawable d;
            // Only images carrying a compiled nine-patch chunk get stretchable borders; any other
            // image becomes a plain BitmapDrawable. Bytes that do not decode leave no background,
            // as a bad thumbnail leaves an empty image.
            if ( bitmapBg == null ) {
                d = null;
            } else if ( NinePatch.isNinePatchChunk( bitmapBg.getNinePatchChunk() ) ) {
                d = new NinePatchDrawable( bitmapBg, bitmapBg.getNinePatchChunk(),
                        new Rect(), null );
            } else {
                d = new BitmapDrawable( bitmapBg );
            }
            setBackgroundDrawable( d );
        }

        // Create title text
        TextView adText = new TextView(context);
        adText.setId(5);
        adText.setPadding( 0, 0, 0, 0 );

        TextView interstitialTitle = new TextView(context);
        interstitialTitle.setId(3);
        interstitialTitle.setPadding( 0, 0, 0, 0 );

        // Ids differ by layout: the bullet layout uses 5 for the bullet line and 3 for the title,
        // the other uses 3 for the title and 4 for the description. BELOW reads adText's id when
        // the rule is added, so the description follows either way.
        if ( isBanner ) {
            // set title parameters
            adText.setTextColor(fontStyles.f);
            adText.setTextSize(fontStyles.e);
            String text = new String("\u2022 " + fontStyles.b);
            adText.setText(text);
            adText.setTypeface(Typeface.create(fontStyles.d, Typeface.NORMAL));

            // set description parameters
            interstitialTitle.setTextColor(fontStyles.i);
            interstitialTitle.setTextSize(fontStyles.h);
            interstitialTitle.setTypeface(Typeface.create(fontStyles.g,
                    Typeface.NORMAL));
            interstitialTitle.setText(titleStr);
        } else {
            // set title parameters

            adText.setId(3);
            adText.setText(titleStr);
            adText.setTextColor(fontStyles.i);
            adText.setTextSize(fontStyles.h);
            adText.setTypeface(Typeface.create(fontStyles.g, Typeface.NORMAL));

            // set description parameters
            interstitialTitle.setId(4);
            interstitialTitle.setText(descStr);
            interstitialTitle.setTextColor(fontStyles.l);
            interstitialTitle.setTextSize(fontStyles.k);
            interstitialTitle.setTypeface(Typeface.create(fontStyles.j,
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
        int textWidth = fontStyles.q - (fontStyles.o << 1) - fontStyles.m;

        // Position thumbnail image id=1
        layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layout.addRule(ALIGN_PARENT_LEFT);
        // RelativeLayout adds an anchor's right margin when placing RIGHT_OF children, so this
        // margin also shifts both text views. With q = 320, o = 10 and m = 48 it is 320 - 20 - 48
        // = 252.
        layout.setMargins(fontStyles.o, fontStyles.p, textWidth, 0);
        addView(thumbnailImage, layout);

        // Position title TextView
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleParams.addRule(ALIGN_TOP, thumbnailImage.getId());
        titleParams.addRule(RIGHT_OF, thumbnailImage.getId());
        titleParams.setMargins(0, 0, 0, 0);
        addView(adText, titleParams);

        // Position description TextView
        layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        layout.addRule(RIGHT_OF, thumbnailImage.getId());
        layout.addRule(BELOW, adText.getId());

        layout.setMargins(0, -2, 0, 0);

        addView(interstitialTitle, layout);
    }

    final k a() {
        return b;
    }

    /**
     * Lets the owner attach this view to another page without rebuilding it.
     */
    final void a( k thePage ) {
        b = thePage;
    }
}
