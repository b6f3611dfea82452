package app.listscroll;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

/**
 * Implementation of auto-scrolling behavior for a {@link View}. This class is
 * intended to be used as an {@link View.OnTouchListener}.
 */
public abstract class AutoScroller implements View.OnTouchListener {

	/**
	 * The system tap timeout, used as the default delay before auto-scrolling starts.
	 */
	public static final int tapTimeout = ViewConfiguration.getTapTimeout();

	/**
	 * The target of the auto-scrolling behavior.
	 */
	public final View target;

	/**
	 * Interpolator used for smoothing acceleration.
	 */
	public final AccelerateInterpolator interpolator;
	
	/**
	 * whether this scroller is actively auto-scrolling
	 */
	public boolean active;
	
	/**
	 * whether the scroll state has to be restarted on the next run
	 */
	public boolean needsStart;
	
	/**
	 * whether a cancel event still has to be sent to the target
	 */
	public boolean needsCancel;
	
	/**
	 * a reference to the active {@link ScrollRunnable}
	 */
	public ScrollRunnable scrollRunnable;
	
	/**
	 * whether this scroller is enabled
	 */
	public boolean enabled;
	
	/**
	 * whether the start has already been delayed or run since the last ACTION_DOWN
	 */
	public boolean pendingStart;
	
	/**
	 * amount of time to wait after an ACTION_DOWN event before starting auto-scroll
	 */
	public int tapDelay;
	
	/**
	 * the type of edge being used for to compute the speed of auto-scrolling
	 */
	public int edgeType;
	
	/**
	 * an x and y value for the velocity relative to the target's size
	 */
	public float[] rampRate;


	/**
	 * an x and y value for relative edges, ranging from 0 to 1
	 */
	public float[] relativeEdges;

	/**
	 * an x and y value for max edges
	 */
	public float[] maxEdges;
	
	/**
	 * current state of the {@link AutoScroller} in terms of its x and y velocity
	 */
	public final ScrollState state;

	/**
	 * an x and y value for the maximum velocity, in pixels per millisecond
	 */
	public float[] maxVelocity;
	
	/**
	 * an x and y value for the minimum amount the scroller can scroll
	 */
	public float[] minVelocity;

	/**
	 * Create a new {@link AutoScroller} for a {@link View}.
	 *
	 * @param view the {@link View} to render auto-scroll behaviors to
	 */
	public AutoScroller(final View view) {
		// Defaults: edge zones are 20% of the view on each axis with no pixel cap, and the ramp
		// rate is 0.001 of the target size per ms.
		this.interpolator = new AccelerateInterpolator();
		this.state = new ScrollState();
		this.relativeEdges = new float[] { 0f, 0f };
		this.maxEdges = new float[] { Float.MAX_VALUE, Float.MAX_VALUE };
		this.rampRate = new float[] { 0.f, 0.f };
		this.minVelocity = new float[] { 0f, 0f };
		this.maxVelocity = new float[] { Float.MAX_VALUE, Float.MAX_VALUE };
		this.target = view;
		// Convert the maximum velocity from density-independent pixels per second to pixels
		// per millisecond
		final float maxVelocityMillis = (int) (1575f * Resources.getSystem().getDisplayMetrics().density + 0.5f) / 1000f;
		// Example at density 2: (int)(1575 × 2 + 0.5) = 3150 px/s, which is 3.15 px/ms.
		maxVelocity[0] = maxVelocityMillis;
		maxVelocity[1] = maxVelocityMillis;
		// Convert the minimum velocity from density-independent pixels per second to pixels
		// per ms
		final float minVelocityMillis = (int) (315f * Resources.getSystem().getDisplayMetrics().density + 0.5f) / 1000f;
		// Example at density 2: 315 × 2 = 630 px/s, which is 0.63 px/ms. Every nonzero speed is
		// raised to at least this value.
		minVelocity[0] = minVelocityMillis;
		minVelocity[1] = minVelocityMillis;
		// Type 1 treats a touch past the start of the view as full strength, but only once
		// scrolling is already active.
		edgeType = 1;
		maxEdges[0] = Float.MAX_VALUE;
		maxEdges[1] = Float.MAX_VALUE;
		relativeEdges[0] = .2f;
		relativeEdges[1] = .2f;
		rampRate[0] = .001f;
		rampRate[1] = .001f;
		tapDelay = tapTimeout;
		// The ramp-up lasts 500 ms. The ramp-down lasts as long as the ramp-up ran, capped at 500
		// ms.
		state.rampUpDuration = 500;
		state.maxDeltaMillis = 500;
	}

	/**
	 * Checks the maximum first. A NaN num fails both comparisons and is returned unchanged.
	 */
	public static float clamp(final float num, final float minimum, final float maximum) {
		if (num > maximum) {
			return maximum;
		} else if (num < minimum) {
			return minimum;
		}
		return num;
	}

	/**
	 * Returns 0 to 1 for how deep a coordinate lies inside an edge zone of the given size.
	 * Example: size 200 and coordinate 50 give 1 - 50/200 = 0.75. A zero size returns 0 so there
	 * is no division by zero.
	 */
	public final float computeEdge(final float relativeCoordinate, final float size) {
		if (size == 0) {
			return 0;
		}

		float outbound = 0;
		switch (edgeType) {
		case 0:
		case 1:
			if (relativeCoordinate < size) {
				if (relativeCoordinate >= 0) {
					outbound = 1 - relativeCoordinate / size;
				} else if (active && edgeType == 1) {
					outbound = 1;
				}
			}
			break;
		// Type 2 only reacts to coordinates beyond the edge, in proportion to the distance.
		// Example: -100 with size 200 gives 0.5.
		case 2:
			if (relativeCoordinate < 0) {
				outbound = relativeCoordinate / -size;
			}
			break;
		default:
			break;
		}

		return outbound;
	}

	/**
	 * Example: srcSize 1000 gives a 200 px edge. At coordinate 50, startEdge is 0.75 and the end
	 * edge is 0, so value is -0.75. The interpolator squares this, giving direction -0.5625. With
	 * dstSize 1000 that becomes -0.5625 px/ms, which is then raised to -minVelocity.
	 */
	public final float computeVelocity(final float coordinate, final float srcSize, final float dstSize, final int i) {
		final float edgeSize = clamp(relativeEdges[i] * srcSize, 0, maxEdges[i]);
		final float startEdge = computeEdge(coordinate, edgeSize);
		// A positive value means the touch is near the far edge and scrolls forward. A negative
		// value means the near edge and scrolls back.
		final float value = computeEdge(srcSize - coordinate, edgeSize) - startEdge;

		final float direction;
		if (value < 0) {
			direction = clamp(-interpolator.getInterpolation(-value), -1, 1);
		} else if (value > 0) {
			direction = clamp(interpolator.getInterpolation(value), -1, 1);
		} else {
			direction = 0;
		}
		if (direction == 0) {
			return 0;
		}

		final float relativeVelocity = rampRate[i] * dstSize;
		if (direction > 0) {
			return clamp(direction * relativeVelocity, minVelocity[i], maxVelocity[i]);
		}
		return -clamp(-direction * relativeVelocity, minVelocity[i], maxVelocity[i]);
	}

	/**
	 * If the runnable has not started the ramp yet, it is simply deactivated so the pending run
	 * exits. Otherwise the ramp-down begins.
	 */
	public final void updateScroll() {
		if (needsStart) {
			active = false;
		} else {
			state.stop();
		}
	}

	/**
	 * whether the list can still scroll in the current vertical direction
	 */
	public final boolean canScroll() {
		// Yields 1 or -1. When targetY is 0, 0/0 is NaN, and casting NaN to int gives 0.
		final int verticalDirection = (int) (state.targetY / Math.abs(state.targetY));
		final int horizontalDirection = (int) (state.targetX / Math.abs(state.targetX));

		if (verticalDirection != 0) {
			// This cast throws unless this is a ListViewAutoScroller.
			final ListView listView = ((ListViewAutoScroller) this).listView;
			final int count = listView.getCount();
			boolean canScroll = false;
			// An empty list never scrolls. This also keeps getChildAt from being called with no
			// children.
			if (count != 0) {
				final int childCount = listView.getChildCount();
				final int firstPosition = listView.getFirstVisiblePosition();

				if (verticalDirection > 0) {
					// Forward is possible while items remain past the visible ones or the last
					// child extends below the list.
					if (((firstPosition + childCount) < count)
							|| (listView.getChildAt(childCount - 1).getBottom() > listView.getHeight())) {
						canScroll = true;
					}
				} else if ((firstPosition > 0) || (listView.getChildAt(0).getTop() < 0)) {
					canScroll = true;
				}
			}
			if (canScroll) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		if (!enabled) {
			return false;
		}
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_CANCEL:
			updateScroll();
			break;
		case MotionEvent.ACTION_UP:
			updateScroll();
			break;
		case MotionEvent.ACTION_DOWN:
			// A new gesture must cancel the target's own touch handling once and earn the tap
			// delay again.
			needsCancel = true;
			pendingStart = false;
			// fall through
		case MotionEvent.ACTION_MOVE:
			final float targetHorizontal = computeVelocity(event.getX(), v.getWidth(), target.getWidth(), 0);
			final float targetVertical = computeVelocity(event.getY(), v.getHeight(), target.getHeight(), 1);
			state.setTargetVelocity(targetHorizontal, targetVertical);
	
			if (!active && canScroll()) {
				if (scrollRunnable == null) {
					scrollRunnable = new ScrollRunnable();
				}
				active = true;
				needsStart = true;
				// Only the first start after ACTION_DOWN waits tapDelay, so a plain tap does not
				// begin scrolling. Later restarts run at once.
				if (!pendingStart && tapDelay > 0) {
				    target.postOnAnimationDelayed(scrollRunnable, tapDelay);
				} else {
					scrollRunnable.run();
				}
				pendingStart = true;
			}
			break;
		default:
			break;
		}
		
		// Always returns false so the view still handles the event itself.
		return false;
	}

	/**
	 * Class which represents the current auto-scrolling state of an
	 * {@link AutoScroller}, used to ramp the scroll speed up and down.
	 */
	public static final class ScrollState {
		/**
		 * time the constant acceleration (ramp up) will take the reach the
		 * target velocity in milliseconds
		 */
		public int rampUpDuration;

		/**
		 * time the constant deceleration (ramp down) will take to stop
		 */
		public int rampDownDuration;

		/**
		 * maximum duration of the ramp down
		 */
		public int maxDeltaMillis;

		/**
		 * target x velocity in pixels per millisecond
		 */
		public float targetX;

		/**
		 * target y velocity in pixels per millisecond
		 */
		public float targetY;

		/**
		 * time the current ramp up started
		 */
		public long startTime = Long.MIN_VALUE;

		/**
		 * time the current ramp down started
		 */
		public long stopTime = -1;

		/**
		 * the last time the animation was updated
		 */
		public long lastUpdateTime = 0;
		
		/**
		 * the progress reached when the ramp down started
		 */
		public float settleFactor = 0;

		/**
		 * Start a new ramp-up
		 */
		public void start() {
			startTime = AnimationUtils.currentAnimationTimeMillis();
			stopTime = -1;
			lastUpdateTime = startTime;
			// A fresh ramp-up starts at progress 0 and peaks at 0.5.
			settleFactor = .5f;
		}

		/**
		 * Start a new ramp-down from the point of the starting ramp-down.
		 */
		public void stop() {
			final int minimum = 0;
			final long currentTime = AnimationUtils.currentAnimationTimeMillis();
			// Example: stopping 300 ms after start gives a 300 ms ramp-down. Stopping after 800 ms
			// gives 500 ms, from maxDeltaMillis.
			final int elapsedTime = (int) (currentTime - startTime);
			rampDownDuration = elapsedTime > maxDeltaMillis ? maxDeltaMillis
					: (elapsedTime < minimum ? minimum : elapsedTime);
			// Progress at the moment of stopping is 0 to 0.5. The ramp-down resumes at the
			// mirrored point 1 - settleFactor.
			settleFactor = computeProgress(currentTime);
			stopTime = currentTime;
		}

		/**
		 * Compute the progress of the ramp-up or ramp-down in the range 0-1
		 */
		public final float computeProgress(final long currentTime) {
			float progress = 0;
			if (currentTime < startTime) {
				return 0;
			}

			if ((stopTime < 0) || (currentTime < stopTime)) {
				// Ramp-up maps elapsed time onto 0 to 0.5. Example: 250 of 500 ms gives 0.25.
				progress = clamp((float) (currentTime - startTime) / rampUpDuration, 0, 1) * 0.5f;
			} else {
				// Ramp-down runs from 1 - settleFactor to 1. Example: stopping at 0.25 resumes at
				// 0.75, which has the same speed under 4p(1-p).
				final float unsettledFactor = 1 - settleFactor;
				progress = unsettledFactor
						+ (settleFactor * clamp((float) (currentTime - stopTime) / rampDownDuration, 0, 1));
			}

			return progress;
		}

		/**
		 * set the x and y values for {@link ScrollState#targetX} and
		 * {@link ScrollState#targetY}.
		 */
		public void setTargetVelocity(final float x, final float y) {
			targetX = x;
			targetY = y;
		}
	}

	/**
	 * This class is responsible for calculating and applying the proper delta
	 * during an auto-scroll cycle.
	 */
	public final class ScrollRunnable implements Runnable {
		@Override
		public final void run() {
			// A run posted before updateScroll cleared active ends here without rescheduling.
			if (!active) {
				return;
			}
			if (needsStart) {
				needsStart = false;
				state.start();
			}
			// keep going until the ramp down has finished or the list can no longer scroll
			if (!(state.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > state.stopTime + state.rampDownDuration)
					&& canScroll()) {
				if (needsCancel) {
					// Sends a cancel event so the target stops handling the current touch.
					needsCancel = false;
					final long now = SystemClock.uptimeMillis();
					final MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
					target.onTouchEvent(e);
					e.recycle();
				}
				long newTime = AnimationUtils.currentAnimationTimeMillis();
				// A zero lastUpdateTime means start() never ran. The delta would then be measured
				// from time 0.
				if (state.lastUpdateTime == 0) {
					throw new RuntimeException("Cannot compute scroll delta before calling start()");
				}

				// Renders a new animation by getting the velocity from the ScrollState
				float alpha = -4f * state.computeProgress(newTime) * state.computeProgress(newTime) + 4f * state.computeProgress(newTime); 
				
				// Example: alpha 1 over a 16 ms frame at 0.63 px/ms gives (int)10.08, which is 10
				// px. The cast truncates toward zero, so tiny deltas become 0.
				final int verticalDelta = (int) (alpha * (newTime - state.lastUpdateTime) * state.targetY);
				((ListViewAutoScroller) AutoScroller.this).listView.scrollListBy(verticalDelta);

				state.lastUpdateTime =  newTime;
				// Reposts itself every animation frame until the ramp-down ends or the list
				// reaches its end.
				target.postOnAnimation(this);
			} else {
				// Clearing active lets the next touch restart scrolling.
				active = false;
			}
		}
	}

}
