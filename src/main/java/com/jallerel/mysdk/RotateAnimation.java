/*
 * Tilts a view about the X axis through (centerX, centerY), easing from edge-on to flat over 600
 * ms.
 */
package com.jallerel.mysdk;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view in, from 90 degrees to flat, about the horizontal axis through (centerX, centerY).
 */
public class RotateAnimation extends Animation {
	private final float centerX;
	private final float centerY;
	private final boolean forward;
	private final Camera camera = new Camera();

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.forward = forward;
		setDuration(600);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// At interpolated time 0 the angle is 90 (or -90), at 0.5 it is 45, and at 1 it is 0;
		// forward only picks the sign.
		float degrees = (forward ? 90 : -90) * (1 - interpolatedTime);
		Matrix matrix = t.getMatrix();
		// save and restore keep the shared Camera unrotated between frames, so angles do not add
		// up.
		camera.save();
		camera.rotateX(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting the centre to the origin before the rotation and back after it makes the turn
		// pivot on that centre.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
