/*
 * Shows one quiz item's image, loads its bitmap in the background and zooms it gently. newInstance
 * stores a position, and onCreate reads it back and keeps the host activity. onCreateView inflates
 * the view and takes the item at that position from the activity's list. onActivityCreated then
 * starts the load and the first zoom, so these callbacks must run in that order. Tapping the image
 * replays the zoom and restarts the current audio through the activity, and onDestroy cancels any
 * load still tied to the image.
 */
package evrito.vehicle.sounds.toddler.cartoon;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import evrito.vehicle.sounds.toddler.cartoon.common.QuizItem;

public final class ImageDetailFragment extends Fragment {
    Activity activity;
    AnimatorSet zoomAnimator;
    private QuizItem item;
    private int position;
    private ImageView imageView;
    private View rootView;

    /**
     * Scales the image from 1 to 1.2 on both axes over 3000 ms and back through one reversed
     * repeat. One run therefore lasts 6000 ms after a 500 ms start delay. Both axes play together,
     * so the image keeps its proportions.
     */
    private void playZoomAnimation(AnimatorSet animatorSet) {
        ObjectAnimator zoomAnimatorX;
        ObjectAnimator zoomAnimatorY;

        zoomAnimatorY = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 1.2f);
        zoomAnimatorY.setDuration(3000);
        zoomAnimatorY.setRepeatCount(1);
        zoomAnimatorY.setRepeatMode(ValueAnimator.REVERSE);

        zoomAnimatorX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 1.2f);
        zoomAnimatorX.setDuration(3000);
        zoomAnimatorX.setRepeatCount(1);
        zoomAnimatorX.setRepeatMode(ValueAnimator.REVERSE);

        animatorSet.playTogether(zoomAnimatorX, zoomAnimatorY);
        animatorSet.setStartDelay(500);
        animatorSet.start();
    }

    public static ImageDetailFragment newInstance(int position) {

        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        // The position is stored under the key "resId", and onCreate reads it back under the same
        // key.
        args.putInt("resId", position);
        f.setArguments(args);

        return f;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_detail_fragment, container, false);

        ImageDetailActivity ida = (ImageDetailActivity) activity;
        // Relies on activity having been set in onCreate, and position must be a valid index into
        // the activity's list.
        item = ida.animalList.get(position);

        imageView = rootView.findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                playZoomAnimation(zoomAnimator);

                ImageDetailActivity ida = (ImageDetailActivity) activity;
                ida.stopPlayback();
                ida.playCurrentAudio();
            }
        });

        // onActivityCreated uses this set for the first zoom, and later taps reuse the same set.
        zoomAnimator = new AnimatorSet();

        return rootView;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        // Without arguments the position is -1, which is not a valid list index for the lookup in
        // onCreateView.
        position = getArguments() != null ? getArguments().getInt("resId") : -1;
    }

    @Override
    public final void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);

        // The block below casts the host and reads item, which onCreateView filled in earlier.
        if (ImageDetailActivity.class.isInstance(activity)) {
            final int resId = item.imageId;
            ImageDetailActivity ida = (ImageDetailActivity) getActivity();
            ImageView view = imageView;

            // Only start a new load if no task for the same image is already running
            ImageDetailActivity.BitmapLoaderTask currentTask = ImageDetailActivity.getBitmapLoaderTask(view);
            boolean startNew;
            // Example: a running task whose resId differs from this item's image is cancelled, and
            // a fresh task is started for this image.
            if (currentTask != null) {
                if (currentTask.resId == resId) {
                    startNew = false;
                } else {
                    currentTask.cancel(true);
                    startNew = true;
                }
            } else {
                startNew = true;
            }

            if (startNew) {
                ImageDetailActivity.BitmapLoaderTask task = ida.new BitmapLoaderTask(view);
                // The placeholder is shown at once, and it is built with the new task before that
                // task starts.
                view.setImageDrawable(new ImageDetailActivity.TaskBitmapDrawable(ida.getResources(), ida.placeholderBitmap, task));
                task.execute(resId);
            }
            playZoomAnimation(zoomAnimator);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancel any pending image work
        if (imageView != null) {
            // Cancels the load tied to this view and drops the drawable, so the view no longer
            // holds the bitmap.
            ImageDetailActivity.cancelBitmapLoad(imageView);
            imageView.setImageDrawable(null);
        }
    }
}
