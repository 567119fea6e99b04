/*
 * Makes one half of a 3D flip. On each frame, applyTransformation interpolates an angle and a
 * depth, asks a Camera for the matching matrix, and shifts that matrix so the turn happens about
 * the given centre. Two instances, one with reverse and one without, play the two halves. The
 * Camera is created in initialize, so the animation must be initialized before its first frame.
 */
package hu.jaldarix.pizzaapp.activity;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical (Y) axis through the given centre, from fromDegrees to
 * toDegrees. With reverse the view moves away by depthZ while it turns (the first half of a flip);
 * without it, it comes back from depthZ to its plane (the second half).
 */
public class Rotate3dAnimation extends Animation {

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    /**
     * Created in initialize rather than in the constructor; applyTransformation relies on it being
     * set.
     */
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime: going from 0 to 90, time 0.5 gives 45 degrees.
        final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        // Example with depthZ 300 at time 0.25: reverse gives 75, moving away, and the other case
        // gives 225, coming back.
        final float depth = reverse ? depthZ * interpolatedTime : depthZ * (1.0f - interpolatedTime);
        final Matrix matrix = t.getMatrix();

        // save and restore leave the camera's own state unchanged, so each frame starts from the
        // same base.
        camera.save();
        camera.translate(0.0f, 0.0f, depth);
        camera.rotateY(degrees);
        // The camera's transform is written into the transformation's own matrix, replacing what
        // it held.
        camera.getMatrix(matrix);
        camera.restore();

        // The camera turns about the origin, so the centre is moved there and back.
        matrix.preTranslate(-centerX, -centerY);
        // Example: with centre (100, 50) that point moves to (0, 0), turns in place, and returns
        // to (100, 50).
        matrix.postTranslate(centerX, centerY);
    }

}
