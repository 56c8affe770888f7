/*
 * Shows a bottom sheet with a hand image and loops a four-step animation on that image while the
 * sheet is on screen. Once the view exists, onViewCreated hands the image to FingerAnimation. That
 * class chains fade-out, fade-in, a move down and a move back into one sequence, and restarts the
 * sequence from its end listener. Any failure in finding the image or starting the animation is
 * logged and otherwise ignored.
 */
package com.tellalio.android.instantheartrate.bottomsheet

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.Log
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class FingerNotDetectedBottomSheet : BottomSheetDialogFragment() {
	companion object {
		fun newInstance() = FingerNotDetectedBottomSheet()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.finger_not_detected_bottom_sheet_view, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		startFingerAnimation()
	}

	/**
	 * requireView throws if the fragment has no view, and findViewById<ImageView> throws if the
	 * view cannot be cast. runCatching turns either failure into a log entry instead of a crash.
	 */
	private fun startFingerAnimation() {
		runCatching {
			val fingerHandImageView = requireView().findViewById<ImageView>(R.id.finger_hand)
			FingerAnimation(fingerHandImageView).start()
		}
			.onFailure { Log.e(it) }
	}

	override fun getTheme() = R.style.AppBottomSheetDialogTheme

	private class FingerAnimation(
		private val view: View
	) {

		companion object {
			private const val MOVE_DURATION_MS = 1200L
		}

		private val context: Context
			get() = view.context

		fun start() {
			val animatorSet = AnimatorSet()
			val animations = createAnimators()
			// The interpolator set on the AnimatorSet is applied to every child animator, so each
			// fade and move runs at constant speed.
			animatorSet.interpolator = LinearInterpolator()
			animatorSet.addListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(animation: Animator) {
				}

				// Restart the sequence for as long as the view is shown
				override fun onAnimationEnd(animation: Animator) {
					// This check is what stops the loop: once the sheet is dismissed and the image
					// leaves the window, the set is not started again.
					if (view.isAttachedToWindow) {
						animatorSet.start()
					}
				}

				override fun onAnimationCancel(animation: Animator) {
				}

				override fun onAnimationRepeat(animation: Animator) {
				}
			})
			animatorSet.playSequentially(animations)
			animatorSet.start()
		}

		private fun createAnimators(): MutableList<Animator> {
			// The offset is the dimension resource converted to pixels, so the travel distance
			// scales with screen density.
			val cameraOffset = context.resources
				.getDimensionPixelSize(R.dimen.finger_hand_camera_translation_y)
				.toFloat()

			return mutableListOf<Animator>().apply {
				add(createFadeOut())
				add(createFadeIn())
				// The image moves from 0 to the offset and back to 0, so each cycle ends where the
				// next begins. One cycle takes 4 × 1200 = 4800 ms.
				add(createFingerMove(0f, cameraOffset))
				add(createFingerMove(cameraOffset, 0f))
			}
		}

		private fun createFingerMove(startAnimationY: Float, endAnimationY: Float) =
			ObjectAnimator.ofFloat(
				view,
				View.TRANSLATION_Y,
				startAnimationY,
				endAnimationY
			).apply {
				duration = MOVE_DURATION_MS
			}

		private fun createFadeOut() =
			ObjectAnimator.ofFloat(
				view,
				View.ALPHA,
				1f,
				0.3f
			).apply {
				duration = MOVE_DURATION_MS
			}

		private fun createFadeIn() =
			ObjectAnimator.ofFloat(view, View.ALPHA, 0.3f, 1f).apply {
				duration = MOVE_DURATION_MS
			}

	}
}
