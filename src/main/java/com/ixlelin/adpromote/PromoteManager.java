/*
 * Renders in-house promotional ads into the host activity: a banner, a native block, an exit
 * native block, an interstitial dialog and a timed pop-up dialog, each built from a list of model
 * objects. Each render picks a random entry and loads its preview image with Glide, and the
 * image-load callbacks decide when the info icon, call-to-action and close area appear. Banner and
 * native blocks can redraw on a background scheduled executor that posts each redraw back to the
 * UI thread. Interstitials are frequency-capped by a static counter shared by every instance, and
 * their outcomes go to an optional listener. Pop-ups are scheduled by buildPopAdHouse and stopped
 * by destroyPopAdHouse.
 */
package com.ixlelin.adpromote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixlelin.adpromote.Interfaces.OnInterstitialPromoteListener;
import com.ixlelin.adpromote.Models.BannerModel;
import com.ixlelin.adpromote.Models.InterstitialModel;
import com.ixlelin.adpromote.Models.NativeModel;
import com.ixlelin.adpromote.Models.PopModel;

import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves one activity. The banner and native builders find their views through
 * activity.findViewById, so the activity's layout must already contain those IDs before the
 * builders run.
 */
public class PromoteManager {

    private final Activity activity;
    /**
     * Static, so the count is shared by every PromoteManager and every activity in the process. It
     * counts buildInterstitialHouse calls since the last interstitial was built and is reset to 0
     * each time one is.
     */
    public static int counterAdServing = 0;
    /**
     * True only when the most recent buildPopAdHouse call scheduled a pop-up; destroyPopAdHouse
     * checks it before touching the scheduler.
     */
    private boolean isAlreadyCalledPopup;
    /**
     * Replaced by each buildPopAdHouse call that schedules a pop-up. updatePopAdUI shuts it down
     * after showing a pop-up, and destroyPopAdHouse shuts it down on request.
     */
    private ScheduledExecutorService schedulerPopAd;
    /**
     * Each field holds the most recently built dialog of its kind. showInterstitialPromote shows
     * whatever interstitialPromote holds at the time, so it can show a dialog built earlier with
     * now set to false.
     */
    private AlertDialog popupPromote, interstitialPromote;
    /**
     * Optional; every callback site checks it for null. Skips, closes, empty lists and build
     * errors all go through onInterstitialClosed with a different message.
     */
    private OnInterstitialPromoteListener onInterstitialPromoteListener;
    /**
     * Kept in a field so the timer's own onFinish can refer to it; a later interstitial replaces
     * it.
     */
    private CountDownTimer countDownTimer;


    /**
     * The activity is used for view lookups, dialog building, layout inflation, starting intents
     * and posting work to the UI thread.
     */
    public PromoteManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows one random banner at once. A null or empty list hides the banner body instead, and in
     * that case the executor is never created.
     */
    public void buildBannerHouse(List<BannerModel> bannerList) {
        RelativeLayout bannerHouseBody = activity.findViewById(R.id.bannerHouseBody);
        if (bannerList != null && !bannerList.isEmpty()) {
            updateBannerUI(bannerList);
            // Only the first entry's refresh time counts, in seconds, for the whole list. Zero or
            // a negative value turns rotation off.
            int refresh = bannerList.get(0).getRefreshTime();
            if (refresh > 0 && bannerList.size() >= 2) { //when list is just one, no need to update it on UI
                // Each call creates its own executor, so calling this twice starts two independent
                // rotations. With an initial delay of 0, the first tick redraws right after the
                // direct call above. For example, with refresh 30 there are draws at 0 s, 0 s, 30
                // s, 60 s and so on.
                final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                // Views can only be touched on the UI thread, so each scheduled tick posts the
                // update through runOnUiThread.
                // Once the activity is destroyed, the next tick shuts the executor down instead.
                executor.scheduleAtFixedRate(() -> {
                    // The destroyed check runs only when a tick fires, so the thread can outlive
                    // the activity by up to one refresh period.
                    if (activity.isDestroyed()) executor.shutdown();
                    else activity.runOnUiThread(() -> updateBannerUI(bannerList));
                }, 0, refresh, TimeUnit.SECONDS);
            }
        } else {
            bannerHouseBody.setVisibility(View.GONE);
        }
    }

    /**
     * Each call draws a fresh random pick, which may be the same banner again. It first puts the
     * shared views back into a loading state, because refreshes reuse them. Then it starts the
     * image load, whose callbacks reveal the ad. Click listeners are replaced on every call so
     * that they act on the current pick.
     */
    private void updateBannerUI(List<BannerModel> bannerList) {
        // nextInt(size) returns an index from 0 to size-1. A new Random is created on each draw.
        BannerModel banner = bannerList.get(new Random().nextInt(bannerList.size()));
        final ImageView bannerHouse = activity.findViewById(R.id.bannerHouse);
        final RelativeLayout bannerArea = activity.findViewById(R.id.banner_action_area);
        final CardView bannerCta = activity.findViewById(R.id.bannerCta);
        final TextView bannerCtaText = activity.findViewById(R.id.bannerCtaText);
        final TextView adSpace = activity.findViewById(R.id.adSpace);
        final ImageView adInfo = activity.findViewById(R.id.ad_info);
        // Reset the state left by the previous pick: the placeholder text is shown, and the CTA,
        // the area colour and the info icon are cleared until the new image arrives.
        adSpace.setVisibility(View.VISIBLE);
        bannerCta.setVisibility(View.GONE);
        bannerArea.setBackgroundColor(Color.TRANSPARENT);
        adInfo.setVisibility(View.GONE);
        // The CTA text and colours are set before the image loads. With no title, the CTA is
        // INVISIBLE, so it keeps its layout space but is never revealed.
        if (!TextUtils.isEmpty(banner.getActionTitle())) {
            bannerCtaText.setText(banner.getActionTitle());
            if (!TextUtils.isEmpty(banner.getActionTitleColor())) {
                // Color.parseColor throws on an unknown colour string. The error is swallowed, so
                // the text keeps whatever colour it already had, possibly one from an earlier
                // banner.
                try {
                    bannerCtaText.setTextColor(Color.parseColor(banner.getActionTitleColor()));
                } catch (Exception ignored) {
                }
            }
            if (!TextUtils.isEmpty(banner.getActionBackgroundColor())) {
                try {
                    bannerCta.setCardBackgroundColor(Color.parseColor(banner.getActionBackgroundColor()));
                } catch (Exception ignored) {
                }
            }

        } else {
            bannerCta.setVisibility(View.INVISIBLE);
        }


        // Loading through the application context ties the request to the application's lifecycle,
        // not the activity's. DiskCacheStrategy.ALL keeps both original and resized data on disk,
        // so a rotation back to an earlier banner is served from cache. Both callbacks return
        // false, so Glide still applies the result to the target.
        Glide.with(activity.getApplicationContext()).load(banner.getPreview()).diskCacheStrategy(DiskCacheStrategy.ALL).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the placeholder text stays visible with this message, and the CTA and
                // info icon stay hidden.
                adSpace.setText("Failed to get ad.");
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Swap the text placeholder for the loaded image and its info icon.
                adSpace.setVisibility(View.GONE);
                bannerHouse.setVisibility(View.VISIBLE);
                adInfo.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(banner.getActionTitle())) {
                    bannerCta.setVisibility(View.VISIBLE);
                    // The action-area colour is applied only when a title exists. Otherwise the
                    // area stays transparent from the reset above.
                    if (!TextUtils.isEmpty(banner.getActionAreaColor())) {
                        try {
                            bannerArea.setBackgroundColor(Color.parseColor(banner.getActionAreaColor()));
                        } catch (Exception ignored) {
                        }
                    }
                }
                return false;
            }
        }).into(bannerHouse);


        // The whole action area is the click target, not only the CTA card. An empty URL produces
        // a toast instead of an intent.
        bannerArea.setOnClickListener(view -> {
            String linkToAction = banner.getActionUrl();
            if (!TextUtils.isEmpty(linkToAction)) {
                openPromoteAd(linkToAction);
            } else {
                Toast.makeText(activity, "Action not available for now!", Toast.LENGTH_SHORT).show();
            }
        });


        adInfo.setOnClickListener(view -> showAdInfo());
    }

    /**
     * Same refresh rules as the banner: a random pick, immediate redraw, then every refresh
     * seconds when there are at least two entries, until the activity is destroyed.
     */
    public void buildNativeHouse(List<NativeModel> nativeList) {
        // A null or empty list hides the native body, and no rotation is started.
        RelativeLayout nativeHouseBody = activity.findViewById(R.id.nativeHouseBody);
        if (nativeList != null && !nativeList.isEmpty()) {
            updateNativeUI(nativeList);
            int refresh = nativeList.get(0).getRefreshTime();
            if (refresh > 0 && nativeList.size() >= 2) { //when list is just one, no need to update it on UI
                final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                executor.scheduleAtFixedRate(() -> {
                    if (activity.isDestroyed()) executor.shutdown();
                    else activity.runOnUiThread(() -> updateNativeUI(nativeList));
                }, 0, refresh, TimeUnit.SECONDS);
            }
        } else {
            nativeHouseBody.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same pick-and-reveal pattern as updateBannerUI with the native view IDs, but
     * with three differences: a drawable placeholder shows while the image loads, the CTA card
     * itself is the click target, and the CTA text and colours are applied only once the image is
     * ready.
     */
    private void updateNativeUI(List<NativeModel> nativeList) {
        NativeModel nativeAd = nativeList.get(new Random().nextInt(nativeList.size()));
        final ImageView nativePreview = activity.findViewById(R.id.ad_native_preview);
        final CardView nativeCta = activity.findViewById(R.id.nativeCta);
        final TextView nativeCtaText = activity.findViewById(R.id.nativeCtaCtaText);
        final ImageView adInfo = activity.findViewById(R.id.ad_native_info);
        adInfo.setVisibility(View.GONE);
        nativeCta.setClickable(false);


        // The native_holder drawable fills the preview while the request is pending.
        Glide.with(activity.getApplicationContext()).load(nativeAd.getPreview()).
                placeholder(R.drawable.native_holder).diskCacheStrategy(DiskCacheStrategy.ALL).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        nativePreview.setVisibility(View.VISIBLE);
                        adInfo.setVisibility(View.VISIBLE);
                        // With no title, the CTA keeps the text and colours from the previous
                        // pick, since they are only written here.
                        if (!TextUtils.isEmpty(nativeAd.getActionTitle())) {
                            nativeCtaText.setText(nativeAd.getActionTitle());
                            nativeCta.setClickable(true);
                            if (!TextUtils.isEmpty(nativeAd.getActionTitleColor())) {
                                try {
                                    nativeCtaText.setTextColor(Color.parseColor(nativeAd.getActionTitleColor()));
                                } catch (Exception ignored) {
                                }
                            }
                            if (!TextUtils.isEmpty(nativeAd.getActionBackgroundColor())) {
                                try {
                                    nativeCta.setCardBackgroundColor(Color.parseColor(nativeAd.getActionBackgroundColor()));
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        return false;
                    }
                }).into(nativePreview);


        // Replaced on each refresh, so a click opens the URL of the ad currently picked.
        nativeCta.setOnClickListener(view -> {
            String linkToAction = nativeAd.getActionUrl();
            if (!TextUtils.isEmpty(linkToAction)) {
                openPromoteAd(linkToAction);
            } else {
                Toast.makeText(activity, "Action not available for now!", Toast.LENGTH_SHORT).show();
            }
        });


        adInfo.setOnClickListener(view -> showAdInfo());
    }

    /**
     * Same as buildNativeHouse, but it works on the views with the exit IDs. The two blocks can
     * therefore live in one layout, each with its own random pick and rotation.
     */
    public void buildNativeHouseExit(List<NativeModel> nativeList) {
        RelativeLayout nativeHouseBody = activity.findViewById(R.id.nativeHouseBodyExit);
        if (nativeList != null && !nativeList.isEmpty()) {
            updateNativeUIExit(nativeList);
            int refresh = nativeList.get(0).getRefreshTime();
            if (refresh > 0 && nativeList.size() >= 2) { //when list is just one, no need to update it on UI
                final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                executor.scheduleAtFixedRate(() -> {
                    if (activity.isDestroyed()) executor.shutdown();
                    else activity.runOnUiThread(() -> updateNativeUIExit(nativeList));
                }, 0, refresh, TimeUnit.SECONDS);
            }
        } else {
            nativeHouseBody.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of updateNativeUI, bound to the exit view IDs.
     */
    private void updateNativeUIExit( List<NativeModel> nativeList) {
        NativeModel nativeAd = nativeList.get(new Random().nextInt(nativeList.size()));
        final ImageView nativePreview = activity.findViewById(R.id.ad_native_preview_exit);
        final CardView nativeCta = activity.findViewById(R.id.nativeCta_exit);
        final TextView nativeCtaText = activity.findViewById(R.id.nativeCtaCtaText_exit);
        final ImageView adInfo = activity.findViewById(R.id.ad_info_exit);
        adInfo.setVisibility(View.GONE);
        nativeCta.setClickable(false);
        Glide.with(activity.getApplicationContext()).load(nativeAd.getPreview()).
                placeholder(R.drawable.native_holder).diskCacheStrategy(DiskCacheStrategy.ALL).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        nativePreview.setVisibility(View.VISIBLE);
                        adInfo.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(nativeAd.getActionTitle())) {
                            nativeCtaText.setText(nativeAd.getActionTitle());
                            nativeCta.setClickable(true);
                            if (!TextUtils.isEmpty(nativeAd.getActionTitleColor())) {
                                try {
                                    nativeCtaText.setTextColor(Color.parseColor(nativeAd.getActionTitleColor()));
                                } catch (Exception ignored) {
                                }
                            }
                            if (!TextUtils.isEmpty(nativeAd.getActionBackgroundColor())) {
                                try {
                                    nativeCta.setCardBackgroundColor(Color.parseColor(nativeAd.getActionBackgroundColor()));
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        return false;
                    }
                }).into(nativePreview);


        nativeCta.setOnClickListener(view -> {
            String linkToAction = nativeAd.getActionUrl();
            if (!TextUtils.isEmpty(linkToAction)) {
                openPromoteAd(linkToAction);
            } else {
                Toast.makeText(activity, "Action not available for now!", Toast.LENGTH_SHORT).show();
            }
        });


        adInfo.setOnClickListener(view -> showAdInfo());
    }

    /**
     * Frequency-caps interstitials using the first entry's adIntervalClick. The build also runs
     * when `now` is false, in which case showInterstitialPromote must show the dialog later.
     */
    public void buildInterstitialHouse(List<InterstitialModel> interstitialList, boolean now) {
        if (interstitialList != null && !interstitialList.isEmpty()) {
            int adIntervalClick = interstitialList.get(0).getAdIntervalClick();
            if (adIntervalClick != 0) {
                counterAdServing += 1;
                // Example with adIntervalClick 3: calls one and two raise the counter to 1 and 2
                // and are skipped. Call three raises it to 3, and 3 % 3 == 0, so the counter
                // resets and the interstitial is built.
                if (counterAdServing % adIntervalClick == 0) {
                    counterAdServing = 0;
                    updateInterstitialUI(interstitialList, now);
                } else {
                    // A skipped call still fires onInterstitialClosed, so a caller that continues
                    // its flow from this callback is not left waiting.
                    if (onInterstitialPromoteListener != null)
                        onInterstitialPromoteListener.onInterstitialClosed("showing interstitial after " + adIntervalClick + " clicks. >> current counter : " + counterAdServing);
                }

            } else {
                // An interval of 0 turns capping off, and every call builds an interstitial.
                updateInterstitialUI(interstitialList, now);
            }

        } else {
            // A null or empty list is reported as closed, so the caller's flow continues.
            if (onInterstitialPromoteListener != null)
                onInterstitialPromoteListener.onInterstitialClosed("list is empty.");
        }
    }

    /**
     * Builds a fresh non-cancelable dialog on each call and stores it in interstitialPromote. Any
     * exception thrown during the build is caught and passed to the listener, so the caller still
     * gets a callback.
     */
    private void updateInterstitialUI(List<InterstitialModel> interstitialList, boolean now) {

        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.InterstitialHouse);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.house_ad_interstitial, null);
            // Being non-cancelable, the dialog ignores back presses and outside touches. It is
            // dismissed only through the close area or the CTA.
            dialogBuilder.setView(dialogView).setCancelable(false);
            interstitialPromote = dialogBuilder.create();

            InterstitialModel interstitial = interstitialList.get(new Random().nextInt(interstitialList.size()));
            // The countdown comes from the randomly chosen ad, as closerAfterTime is per ad.
            int closerAfterTime = interstitial.getCloserAfterTime();

            final ImageView interstitialHouse = dialogView.findViewById(R.id.interstitialHouse);
            final CardView interstitialCta = dialogView.findViewById(R.id.interstitialCta);
            final TextView interstitialCtaText = dialogView.findViewById(R.id.interstitialCtaText);
            final RelativeLayout interstitialHouseBody = dialogView.findViewById(R.id.interstitialHouseBody);
            final ImageView adInfo = dialogView.findViewById(R.id.ad_info);
            final ImageView closeIcon = dialogView.findViewById(R.id.ad_close);
            final TextView counterText = dialogView.findViewById(R.id.ad_counter);
            final RelativeLayout ctaClose = dialogView.findViewById(R.id.ctaClose);
            // Closing reports "interstitial closed.", as the call-to-action below does. Setting a
            // click listener makes a view clickable, so it is set before setClickable(false).
            ctaClose.setOnClickListener(view -> {
                // Dismiss first, then notify, so the listener runs after the dialog is gone.
                interstitialPromote.dismiss();
                if (onInterstitialPromoteListener != null)
                    onInterstitialPromoteListener.onInterstitialClosed("interstitial closed.");
            });
            ctaClose.setVisibility(View.GONE);
            adInfo.setVisibility(View.GONE);
            // The close area stays hidden and unclickable until the image loads or fails, so the
            // user sees the ad before it can be closed.
            ctaClose.setClickable(false);

            if (!TextUtils.isEmpty(interstitial.getActionTitle())) {
                interstitialCtaText.setText(interstitial.getActionTitle());

                if (!TextUtils.isEmpty(interstitial.getActionTitleColor())) {
                    try {
                        interstitialCtaText.setTextColor(Color.parseColor(interstitial.getActionTitleColor()));
                    } catch (Exception ignored) {
                    }
                }
                if (!TextUtils.isEmpty(interstitial.getActionBackgroundColor())) {
                    try {
                        interstitialCta.setCardBackgroundColor(Color.parseColor(interstitial.getActionBackgroundColor()));
                    } catch (Exception ignored) {
                    }
                }

            } else {
                interstitialCta.setVisibility(View.INVISIBLE);
            }

            // Unlike the other colours, this parse has no inner try. An unknown area colour throws
            // into the outer catch, which reports the exception message and skips the show below.
            if (!TextUtils.isEmpty(interstitial.getActionAreaColor()))
                interstitialHouseBody.setBackgroundColor(Color.parseColor(interstitial.getActionAreaColor()));


            // The close area is revealed only from these callbacks, on success or on failure, so
            // the user is never shown a dialog with no way out once the load has finished.
            Glide.with(activity.getApplicationContext()).load(interstitial.getPreview()).diskCacheStrategy(DiskCacheStrategy.ALL).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On a failed load, closing is allowed at once with no countdown,
                            // because there is no ad to show.
                            ctaClose.setVisibility(View.VISIBLE);
                            closeIcon.setVisibility(View.VISIBLE);
                            counterText.setVisibility(View.GONE);
                            ctaClose.setClickable(true);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            interstitialHouse.setVisibility(View.VISIBLE);
                            adInfo.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(interstitial.getActionTitle()))
                                interstitialCta.setVisibility(View.VISIBLE);

                            ctaClose.setVisibility(View.VISIBLE);
                            // closerAfterTime is in seconds. A positive value hides the close icon
                            // and shows a countdown until closing is allowed.
                            if (closerAfterTime != 0) {
                                closeIcon.setVisibility(View.GONE);
                                counterText.setVisibility(View.VISIBLE);
                                // Multiplying by 1000L does the arithmetic in long, so a large
                                // closerAfterTime cannot overflow an int. A value of 5 gives a
                                // 5000 ms timer that ticks every 1000 ms.
                                countDownTimer = new CountDownTimer(closerAfterTime * 1000L, 1000L) {

                                    public void onTick(long millisUntilFinished) {
                                        // Integer division truncates: 4999 ms left shows as 4.
                                        counterText.setText(millisUntilFinished / 1000 + "");
                                    }

                                    public void onFinish() {
                                        closeIcon.setVisibility(View.VISIBLE);
                                        counterText.setVisibility(View.GONE);
                                        ctaClose.setClickable(true);
                                        countDownTimer.cancel();
                                    }

                                }.start();

                            } else {

                                // A closerAfterTime of 0 makes the dialog closable as soon as the
                                // image appears.
                                closeIcon.setVisibility(View.VISIBLE);
                                counterText.setVisibility(View.GONE);
                                ctaClose.setClickable(true);
                            }
                            return false;
                        }
                    }).into(interstitialHouse);


            // Both branches dismiss the dialog, and both end with the same closed callback that
            // the close area sends.
            interstitialCta.setOnClickListener(view -> {
                String linkToAction = interstitial.getActionUrl();
                if (!TextUtils.isEmpty(linkToAction)) {
                    interstitialPromote.dismiss();
                    openPromoteAd(linkToAction);
                } else {
                    Toast.makeText(activity, "Action not available for now!", Toast.LENGTH_SHORT).show();
                    interstitialPromote.dismiss();
                }
                if (onInterstitialPromoteListener != null)
                    onInterstitialPromoteListener.onInterstitialClosed("interstitial closed.");
            });
            adInfo.setOnClickListener(view -> showAdInfo());

            // When now is false the dialog is built and its image load started, but it is shown
            // only by a later showInterstitialPromote call.
            if (now) interstitialPromote.show();
        } catch (Exception exception) {
            if (onInterstitialPromoteListener != null)
                onInterstitialPromoteListener.onInterstitialClosed("interstitial Exception : " + exception.getMessage());
        }


    }

    /**
     * Shows the last dialog built by updateInterstitialUI. If none has ever been built, the
     * listener gets a failure message instead.
     */
    public void showInterstitialPromote() {
        if (interstitialPromote != null) {
            interstitialPromote.show();
        } else {
            if (onInterstitialPromoteListener != null)
                onInterstitialPromoteListener.onInterstitialClosed("failed to show interstitial.");
        }
    }

    /**
     * Waits popTime seconds, taken from the first entry, and then shows one random pop-up.
     * updatePopAdUI shuts the scheduler down after showing, so each call yields one pop-up.
     * Closing that pop-up calls this method again, so pop-ups recur popTime seconds after each
     * close. A popTime of zero or less schedules nothing and clears the flag. A null or empty list
     * changes nothing.
     */
    public void buildPopAdHouse(List<PopModel> popList) {
        if (popList != null && !popList.isEmpty()) {
            int popTime = popList.get(0).getPopTime();
            if (popTime > 0) {
                isAlreadyCalledPopup = true;
                schedulerPopAd = Executors.newSingleThreadScheduledExecutor();
                // The dialog must be built and shown on the UI thread, so each tick posts the work
                // there.
                schedulerPopAd.scheduleAtFixedRate(() -> activity.runOnUiThread(() -> updatePopAdUI(popList)), popTime, popTime, TimeUnit.SECONDS);
            } else {
                isAlreadyCalledPopup = false;
            }
        }
    }

    /**
     * Stops a pending pop-up, provided the most recent build scheduled one. A pop-up already on
     * screen is not dismissed.
     */
    public void destroyPopAdHouse() {
        if (isAlreadyCalledPopup) {
            if (schedulerPopAd != null) schedulerPopAd.shutdown();
        }
    }

    /**
     * Builds and shows one pop-up dialog from a random entry. Failures are only logged, since
     * pop-ups have no listener.
     */
    private void updatePopAdUI(List<PopModel> popList) {

        if (popList == null || popList.isEmpty()) return;
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.house_ad_pop, null);
            dialogBuilder.setView(dialogView).setCancelable(false);
            popupPromote = dialogBuilder.create();
            // The transparent window background lets the custom layout show without the default
            // dialog frame. If there is no window, requireNonNull throws, and the catch below logs
            // it.
            Objects.requireNonNull(popupPromote.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            PopModel popupAd = popList.get(new Random().nextInt(popList.size()));


            final ImageView popupPreview = dialogView.findViewById(R.id.ad_popup_preview);
            final CardView popupCta = dialogView.findViewById(R.id.popupCta);
            final TextView popupCtaText = dialogView.findViewById(R.id.popupCtaCtaText);
            final ImageView adInfo = dialogView.findViewById(R.id.ad_info);
            final RelativeLayout ctaClose = dialogView.findViewById(R.id.ctaClose);
            ctaClose.setVisibility(View.GONE);
            adInfo.setVisibility(View.GONE);
            // The close area stays hidden until the image load finishes or fails.
            ctaClose.setClickable(false);

            if (!TextUtils.isEmpty(popupAd.getActionTitle())) {
                popupCtaText.setText(popupAd.getActionTitle());
                if (!TextUtils.isEmpty(popupAd.getActionTitleColor())) {
                    try {
                        popupCtaText.setTextColor(Color.parseColor(popupAd.getActionTitleColor()));
                    } catch (Exception ignored) {
                    }
                }
                if (!TextUtils.isEmpty(popupAd.getActionBackgroundColor())) {
                    try {
                        popupCta.setCardBackgroundColor(Color.parseColor(popupAd.getActionBackgroundColor()));
                    } catch (Exception ignored) {
                    }
                }

            } else {
                popupCta.setVisibility(View.INVISIBLE);
            }


            Glide.with(activity.getApplicationContext()).load(popupAd.getPreview()).placeholder(R.drawable.native_holder).diskCacheStrategy(DiskCacheStrategy.ALL).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Showing the close area on failure lets the user dismiss a dialog
                            // that cannot be cancelled.
                            ctaClose.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            popupPreview.setVisibility(View.VISIBLE);
                            adInfo.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(popupAd.getActionTitle()))
                                popupCta.setVisibility(View.VISIBLE);

                            ctaClose.setVisibility(View.VISIBLE);
                            ctaClose.setClickable(true);

                            return false;
                        }
                    }).into(popupPreview);


            // This path dismisses the dialog without calling buildPopAdHouse. Because the
            // scheduler is shut down when the dialog is shown, no further pop-up is scheduled
            // after a CTA click.
            popupCta.setOnClickListener(view -> {
                String linkToAction = popupAd.getActionUrl();
                if (!TextUtils.isEmpty(linkToAction)) {
                    popupPromote.dismiss();
                    openPromoteAd(linkToAction);
                } else {
                    Toast.makeText(activity, "Action not available for now!", Toast.LENGTH_SHORT).show();
                    popupPromote.dismiss();
                }
            });

            adInfo.setOnClickListener(view -> showAdInfo());


            // Closing reschedules through buildPopAdHouse, which creates a new executor and waits
            // popTime seconds again before the next pop-up.
            ctaClose.setOnClickListener(view -> {
                popupPromote.dismiss();
                buildPopAdHouse(popList);
            });


            // Shutting the scheduler down right after showing turns the fixed-rate schedule into a
            // single shot.
            if (!popupPromote.isShowing()) {
                popupPromote.show();
                if (schedulerPopAd != null) schedulerPopAd.shutdown();
            }

        } catch (Exception exception) {
            // Errors are logged under the "adpromote" tag and the pop-up is skipped.
            Log.d("adpromote", "buildPopupHouse..failed = " + exception.getMessage());
        }

    }

    /**
     * A cancelable info dialog shared by the banner, native, interstitial and pop-up views. It can
     * also be closed by its closeInfo view.
     */
    private void showAdInfo() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.house_ad_privacy, null);
        dialogBuilder.setView(dialogView).setCancelable(true);
        final AlertDialog dialog = dialogBuilder.create();

        dialogView.findViewById(R.id.closeInfo).setOnClickListener(view -> dialog.dismiss());

        dialog.show();
        // The window background is set after show(). An Objects.requireNonNull failure here is not
        // caught.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Opens the URL with ACTION_VIEW in whichever app handles it, starting in a new task because
     * of NEW_TASK and CLEAR_TASK. If no app can handle the intent, startActivity throws, and the
     * user sees a toast instead.
     */
    private void openPromoteAd(String linkToAction) {
        Intent openWebView = new Intent(Intent.ACTION_VIEW, Uri.parse(linkToAction));
        // setFlags replaces any existing flags, and addFlags then adds CLEAR_TOP to them.
        openWebView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openWebView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(openWebView);
        } catch (Exception e) {
            Toast.makeText(activity, "There is no app available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set this before calling buildInterstitialHouse, or skip, empty-list and error messages from
     * that call are dropped. Passing null turns the callbacks off.
     */
    public void setOnInterstitialPromoteListener(OnInterstitialPromoteListener onInterstitialPromoteListener) {
        this.onInterstitialPromoteListener = onInterstitialPromoteListener;
    }


}
