/*
 * Lays out a native ad banner whose media (an ad media view or a main image) is fitted by aspect
 * ratio, with controls and text arranged for portrait or landscape bounds. onMeasure fits the
 * media size from mediaWidth and mediaHeight, measures the fixed-size controls, then hands off to
 * measurePortrait or measureLandscape. onLayout mirrors this with layoutPortrait or
 * layoutLandscape, then places the progress bar and image frame over the media bounds. Both passes
 * pick orientation by comparing width to height, so measuring and layout agree. setBanner fills
 * mediaWidth and mediaHeight from media, thumbnail, image or bitmap sizes, and onMeasure reads
 * them.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import ads4.AdConfig;
import ads4.AdContent2;
import ads4.DensityHelper;
import ads4.NestedAdGroup;
import ads4.SizedItem;
import models.AdImage;
import models.AdMedia;

/**
 * Lint's ViewConstructor check is suppressed because this view has no (Context, AttributeSet)
 * constructor, so it can only be built in code, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class NativeBannerLayout extends AppConfig {

    public NativeBannerLayout(final View mediaAdView,
            final View adMediaView,
            final BannerView.BannerListener bannerListener,
            final View closeBtn,
            final AdConfig adConfig,
            final Context context) {
        super(mediaAdView, adMediaView, bannerListener, closeBtn, adConfig, context);

        // By default Android draws later children over earlier ones, so among these five
        // adMediaView, added last, draws above the other four.
        addView(soundButton);
        addView(imageFrame);
        addView(secondaryImage);
        addView(progressBar);
        addView(adMediaView);
    }

    /**
     * Hides title, description and spacer in landscape. In the wide case the info container gets
     * only the width left beside the media, e.g. w=1920 with media 1080 wide gives side=840, used
     * for both its width and height. This reads the media views' measured widths, so onMeasure
     * must measure them first.
     */
    public final void measureLandscape(final int w, final int h) {
        titleView.setVisibility(GONE);
        descriptionView.setVisibility(GONE);
        spacer.setVisibility(GONE);
        infoContainer.setVisibility(VISIBLE);
        if (isWideLayout(w)) {
            smallView.setVisibility(VISIBLE);
            bottomPanel.setVisibility(GONE);
            DensityHelper.measure(smallView, w, h, MeasureSpec.AT_MOST);
            int side = w - DensityHelper.max(adMediaView != null? adMediaView.getMeasuredWidth() : 0, mainImageView.getMeasuredWidth());
            DensityHelper.measure(infoContainer, side, side, MeasureSpec.AT_MOST);
        } else {
            smallView.setVisibility(GONE);
            bottomPanel.setVisibility(VISIBLE);
            DensityHelper.measure(infoContainer, w, h, MeasureSpec.AT_MOST);
        }
        // Runs in both branches: bottomPanel is sized exactly to the info container it sits
        // behind.
        DensityHelper.measure(bottomPanel, infoContainer.getMeasuredWidth(), infoContainer.getMeasuredHeight(), MeasureSpec.EXACTLY);
    }

    public final void layoutLandscape(final int l, final int t, final int r, final int b) {
        View anchor = playButton.getVisibility() == VISIBLE? playButton : progressView;
        // The play button is measured iconSize plus smallGap on each side while progressView is
        // only iconSize, so the play button's inset is smaller by smallGap.
        int s = anchor == playButton? margin - smallGap : margin;
        DensityHelper.setHorizontal(anchor, t + s, r - l - s);
        if (isWideLayout(r - l)) {
            DensityHelper.layout(mainImageView, l, t, l + mainImageView.getMeasuredWidth(), b);
            DensityHelper.layout(adMediaView, l,  t, l + (adMediaView != null? adMediaView.getMeasuredWidth() : 0), b);

            // When there is no ad media view, the main image's right edge bounds the media area.
            int right = adMediaView != null? adMediaView.getRight() : mainImageView.getRight();
            int rad = DensityHelper.max(right, mainImageView.getRight()) + margin;
            // The row height is the taller of actionButton and smallView plus smallGap.
            // smallView's measured height comes from measureLandscape's wide branch.
            DensityHelper.layoutPair(margin, rad, DensityHelper.max(actionButton.getMeasuredHeight(), smallView.getMeasuredHeight()) + smallGap, smallGap, actionButton, smallView);

            mediaHolder.layout(
                    adMediaView != null? adMediaView.getLeft() : mainImageView.getLeft(),
                    adMediaView != null? adMediaView.getTop() : mainImageView.getTop(),
                    right,
                    adMediaView != null? adMediaView.getBottom() : mainImageView.getBottom());

            // info next to the media
            infoContainer.layout(DensityHelper.max(right, mainImageView.getRight()), t, r, b);

            spacer.layout(0, 0, 0, 0);

            DensityHelper.setVerticalBounds(soundButton, b - (margin - smallGap), Math.max(mainImageView.getRight(), right) - (margin - smallGap));

            compat.setExpanded(false);

            DensityHelper.placeAt(bottomPanel, b, infoContainer.getLeft());

            // The AdChoices icon's right bound stops just left of whichever of the play button or
            // progress view is visible, otherwise at r - margin.
            DensityHelper.setHorizontal(adChoicesIcon, margin,
                    playButton.getVisibility() == VISIBLE ? playButton.getLeft() - gap + smallGap :
                            progressView.getVisibility() == VISIBLE ? progressView.getLeft() - gap :
                            r - margin
            );

        } else {
            // layout top
            DensityHelper.placeAt(actionButton, margin, margin);

            // layout bottom
            DensityHelper.alignTo(infoContainer, b - t, l);

            // In the narrow landscape case both media views fill the whole bounds, and the action
            // button and info container are overlaid on them.
            DensityHelper.layout(mainImageView, l, t, r, b);

            DensityHelper.layout(adMediaView, l, t, r, b);

            mediaHolder.layout(mainImageView.getLeft(), mainImageView.getTop(), mainImageView.getRight(), mainImageView.getBottom());

            spacer.layout(0, 0, 0, 0);

            DensityHelper.placeAt(bottomPanel, infoContainer.getTop(), infoContainer.getLeft());

            // Sound button and AdChoices icon stack upward from the info container's top, each
            // offset by gap - smallGap.
            DensityHelper.setVerticalBounds(soundButton, infoContainer.getTop() - (gap - smallGap), r - (margin - smallGap));

            DensityHelper.setVerticalBounds(adChoicesIcon, soundButton.getTop() - (gap - smallGap), r - margin);

            compat.setExpanded(true);
        }
    }

    public final void measurePortrait(final int w, final int h) {
        infoContainer.setVisibility(VISIBLE);
        spacer.setVisibility(VISIBLE);
        bottomPanel.setVisibility(VISIBLE);
        smallView.setVisibility(GONE);
        DensityHelper.measure(infoContainer, w - iconSize, h, MeasureSpec.AT_MOST);

        int hSpacer = infoContainer.getMeasuredHeight();
        DensityHelper.measure(spacer, w, hSpacer, MeasureSpec.EXACTLY);

        if (DensityHelper.max(adMediaView != null? adMediaView.getMeasuredHeight() : 0, mainImageView.getMeasuredHeight()) * 1.6 > h) {
            titleView.setVisibility(GONE);
            if (!TextUtils.isEmpty(descriptionView.getText())) {
                descriptionView.setVisibility(VISIBLE);
            }
        } else {
            if (!TextUtils.isEmpty(titleView.getText())) {
                titleView.setVisibility(VISIBLE);
            } else {
                titleView.setVisibility(GONE);
            }
            if (TextUtils.isEmpty(descriptionView.getText())) {
                descriptionView.setVisibility(GONE);
            } else {
                descriptionView.setVisibility(VISIBLE);
            }
        }

        int side2 = 2 * gap;

        int bw = w - side2 * 2 - adChoicesIcon.getMeasuredWidth() - actionButton.getMeasuredWidth();

        ctaButton.measure(MeasureSpec.makeMeasureSpec(bw, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(ctaHeight, MeasureSpec.EXACTLY));

        DensityHelper.measure(titleView, w - side2, h - side2, MeasureSpec.AT_MOST);
        DensityHelper.measure(descriptionView, w - side2, h - side2, MeasureSpec.AT_MOST);

        DensityHelper.measure(bottomPanel, w, h, MeasureSpec.EXACTLY);
    }

    /**
     * Reads the measured sizes set by measurePortrait. The text block goes between the media
     * bottom and the CTA button, and the bottom panel starts just above the first visible text.
     */
    public final void layoutPortrait(final int l, final int t, final int r, int b) {
        View anchor = playButton.getVisibility() == VISIBLE? playButton : progressView;
        int s = anchor == playButton? gap - smallGap : gap;
        DensityHelper.setHorizontal(anchor, t + s, r - l - s);
        DensityHelper.placeAt(infoContainer, t, l);
        // layout bottom
        DensityHelper.layout(ctaButton, 0, b - ctaBottomMargin - ctaButton.getMeasuredHeight(), r, b - ctaBottomMargin);

        // The main image is laid out only when it has a nonzero measured size. Otherwise it keeps
        // whatever bounds it had.
        DensityHelper.layout(adMediaView, l, t, r, b);

        if (mainImageView.getMeasuredWidth() > 0 && mainImageView.getMeasuredHeight() > 0) {
            DensityHelper.layout(mainImageView, l, t, r, b);
        }

        int mediaBottom = DensityHelper.max((adMediaView != null? adMediaView.getBottom() : 0), mainImageView.getBottom());
        mediaHolder.layout(
                adMediaView != null? adMediaView.getLeft() : 0,
                adMediaView != null? adMediaView.getTop() : 0,
                DensityHelper.max((adMediaView != null? adMediaView.getRight() : 0), mainImageView.getRight()),
                mediaBottom
        );

        // Height of the text block: description plus gap/2, plus gap and the title when it is
        // visible.
        int h = descriptionView.getMeasuredHeight() + gap / 2;
        if (titleView.getVisibility() == VISIBLE) {
            h += gap + titleView.getMeasuredHeight();
        }

        // Centers each text view horizontally within the gap-padded width, e.g. width 1080, gap
        // 32, title 600 wide gives tl = 32 + (1080 - 64 - 600) / 2 = 240.
        int tl = gap + (r - l - gap*2 - titleView.getMeasuredWidth())/2;
        int dl = gap + (r - l - gap*2 - descriptionView.getMeasuredWidth())/2;
        int bottomEdge = DensityHelper.max(mainImageView.getBottom(), mediaBottom);
        int availableForText = ctaButton.getTop() - bottomEdge;
        // When the block fits between the media bottom and the CTA top it is centered vertically
        // there. Otherwise the description is aligned to just above the CTA and the title gets
        // zero bounds.
        if (h < availableForText) {
            int top = bottomEdge + (availableForText - h) / 2;
            DensityHelper.placeAt(titleView, top, tl);
            DensityHelper.placeAt(descriptionView, DensityHelper.max(top, titleView.getBottom() + titleGap), dl);
        } else {
            DensityHelper.alignTo(descriptionView, ctaButton.getTop() - gap, dl);
            // collapse the title to zero size
            titleView.layout(0, 0, 0, 0);
        }

        // The panel's top edge is the first positive top among title, description and CTA, moved
        // up by gap. A zero-sized title has top 0 and is skipped.
        int bottom = titleView.getTop() > 0 ? titleView.getTop() :
                descriptionView.getTop() > 0 ? descriptionView.getTop() :
                        ctaButton.getTop();
        bottom -= gap;

        DensityHelper.placeAt(spacer, infoContainer.getTop(), infoContainer.getLeft());

        DensityHelper.placeAt(bottomPanel, bottom, l);

        DensityHelper.setVerticalBounds(soundButton, Math.min(bottomPanel.getTop(), Math.max(mediaBottom, mainImageView.getBottom())) - (gap - smallGap), r - (gap - smallGap));
        // should be expanded?
        int hide = mainImageView.getBottom() - bottomPanel.getTop();
        // Expanded when the panel covers more than 10% of the image's height, e.g. image measured
        // 600 tall with its bottom 87 px below the panel top gives 87 > 60, so true.
        compat.setExpanded(hide > mainImageView.getMeasuredHeight() * .1);

        // With the close view showing, the AdChoices icon and action button are anchored above it
        // instead of at the bottom edge.
        if (closeView.getVisibility() == VISIBLE) {
            b = closeView.getTop();
        }

        DensityHelper.setVerticalBounds(adChoicesIcon, b - gap, r - gap);
        DensityHelper.alignTo(actionButton, b - gap, gap);
    }

    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // The close view is placed before the orientation layout because layoutPortrait reads its
        // top.
        if (closeView.getVisibility() == VISIBLE) {
            DensityHelper.alignTo(closeView, b - t, l);
        }
        // Same test as onMeasure's w < h, so layout uses the branch that measured the children.
        boolean widthLessThanHeight = r - l < b - t;

        if (widthLessThanHeight) {
            layoutPortrait(l, t, r, b);
        } else {
            layoutLandscape(l, t, r, b);
        }

        // place progress bar and image frame over the media bounds
        int left = adMediaView != null? adMediaView.getLeft() : mainImageView.getLeft();
        int top = adMediaView != null? adMediaView.getTop() : mainImageView.getTop();
        int right =  DensityHelper.max(adMediaView != null? adMediaView.getRight() : 0, mainImageView.getRight());
        int bottom =  DensityHelper.max(adMediaView != null? adMediaView.getBottom() : 0, mainImageView.getBottom());

        if (progressBar.getVisibility() == VISIBLE) {
            DensityHelper.layout(progressBar, left, top, right, bottom);
        }

        if (imageFrame.getVisibility() != VISIBLE) {
            return;
        }

        // With a secondary image, the frame and that image form a row centered in the media
        // bounds, e.g. frame 100, gap 32, secondary 200 gives contentWidth 332, and a 1080-wide
        // media area shifts left by (1080 - 332) / 2 = 374.
        int contentWidth = imageFrame.getMeasuredWidth() + (secondaryImage.getVisibility() == VISIBLE? gap + secondaryImage.getMeasuredWidth() : 0);
        if (secondaryImage.getVisibility() != VISIBLE) {
            DensityHelper.layout(imageFrame, left, top, right, bottom);
        } else {
            top += (bottom - top - imageFrame.getMeasuredHeight()) / 2;
            left += (right - left - contentWidth) / 2;
            DensityHelper.placeAt(imageFrame, top, left);

            DensityHelper.placeAt(secondaryImage, top, imageFrame.getRight() + gap);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // fit the media into the available size keeping its aspect ratio
        int mediaW = w;
        int mediaH = h;
        if (mediaWidth > 0 && mediaHeight > 0) {
            float aspectRatio = mediaWidth / (float) mediaHeight;
            float f = Math.min(w / (float) mediaWidth, h / (float) mediaHeight);
            if (f == w / (float) mediaWidth && aspectRatio > 0) {
                mediaH = (int) (w / aspectRatio);
            } else {
                mediaW = (int) (h * aspectRatio);
            }
        }

        // The media views are measured at most the fitted size, while mediaHolder takes exactly
        // that size.
        DensityHelper.measure(adMediaView, mediaW, mediaH, MeasureSpec.AT_MOST);

        DensityHelper.measure(mainImageView, mediaW, mediaH, MeasureSpec.AT_MOST);

        DensityHelper.measure(mediaHolder, mediaW, mediaH, MeasureSpec.EXACTLY);

        // measure action button
        DensityHelper.measure(actionButton, actionSize, actionSize, MeasureSpec.AT_MOST);

        // measure sound button
        DensityHelper.measure(soundButton, iconSize + smallGap * 2, iconSize + smallGap * 2, MeasureSpec.EXACTLY);

        // measure play button
        DensityHelper.measure(playButton, iconSize + smallGap * 2, iconSize + smallGap * 2, MeasureSpec.EXACTLY);

        // measure progress view
        DensityHelper.measure(progressView, iconSize, iconSize, MeasureSpec.EXACTLY);

        // measure ad choices icon
        DensityHelper.measure(adChoicesIcon, iconSize + smallGap * 2, iconSize + smallGap * 2, MeasureSpec.EXACTLY);

        if (w < h) {
            measurePortrait(w, h);
        } else {
            measureLandscape(w, h);
        }

        if (imageFrame.getVisibility() == VISIBLE) {
            DensityHelper.measure(imageFrame, imageSize, imageSize, MeasureSpec.EXACTLY);
            if (secondaryImage.getVisibility() == VISIBLE) {
                secondaryImage.measure(
                        MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(imageFrame.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }

        DensityHelper.measure(progressBar, imageSize, imageSize, MeasureSpec.EXACTLY);

        DensityHelper.measure(closeView, w, bottomHeight, MeasureSpec.EXACTLY);

        setMeasuredDimension(w, h);
    }

    @Override
    public void setBanner(final NestedAdGroup nestedAdGroup) {
        super.setBanner(nestedAdGroup);
        AdContent2<AdMedia> mediaAdLoader = nestedAdGroup.getAdLoader();
        if (mediaAdLoader == null) {
            return;
        }

        closeView.setVisibility(VISIBLE);

        soundButton.setVisibility(VISIBLE);
        soundButton.setOnClickListener(this);
        // The sound icon and its content description reflect the loader's current mute state.
        if (mediaAdLoader.isMuted()) {
            soundButton.setBitmap(soundOffIcon, false);
            soundButton.setContentDescription("sound_off");
        } else {
            soundButton.setBitmap(soundOnIcon, false);
            soundButton.setContentDescription("sound_on");
        }

        imageFrame.setImageBitmap(placeholderBitmap);
        // Resets the playback progress for the new banner.
        playbackProgress = 0;

        if (adMediaView != null) {
            adMediaView.setOnClickListener(this);
        }

        mediaHolder.setOnClickListener(this);

        // Media size falls back step by step: media dimensions, then the thumbnail, then the
        // image's stated size, then its bitmap, each used only while width or height is still not
        // positive. onMeasure skips aspect fitting unless both end up positive.
        AdMedia media = mediaAdLoader.getMedia();
        SizedItem thumb = mediaAdLoader.getThumb();
        if (media != null) {
            mediaWidth = media.getWidth();
            mediaHeight = media.getHeight();
        }

        if (mediaWidth <= 0 || mediaHeight <= 0) {
            if (thumb != null) {
                mediaWidth = thumb.getWidth();
                mediaHeight = thumb.getHeight();
            }
        }

        if (mediaWidth <= 0 || mediaHeight <= 0) {
            AdImage image = nestedAdGroup.getImage();
            if (image != null) {
                mediaWidth = image.getWidth();
                mediaHeight = image.getHeight();
                if (mediaWidth <= 0 || mediaHeight <= 0) {
                    Bitmap bitmap = image.getBitmap();
                    if (bitmap != null) {
                        mediaWidth = bitmap.getWidth();
                        mediaHeight = bitmap.getHeight();
                    }
                }
            }
        }

    }

}
