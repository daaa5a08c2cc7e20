package com.alvovel.mobile.graphics;

import com.alvovel.mobile.math.Matrix4;
import com.alvovel.mobile.math.Vector3;

/**
 * 正交摄影机
 */
public final class OrthographicCamera extends Camera{

    private float zoom=1;
    private final Vector3 temp2=new Vector3();
    
    public OrthographicCamera(){
      // Viewport of 480x800 units; near and far go in by absolute value.
      viewportWidth=480;
      viewportHeight=800;
      near=0;
      update();
    }

    /**
     * Shows width x height units with (0, 0) at the top-left corner.
     */
    public final void setSize(float width, float height){
      viewportWidth=width;
      viewportHeight=height;
      position.set(width/2, height/2, 0);
      update();
    }

    public final void update(){

        projection.setOrtho(
             zoom * -viewportWidth / 2,
             zoom * viewportWidth  / 2,
             zoom * viewportHeight  / 2,
             zoom * -viewportHeight / 2,
             Math.abs(near), Math.abs(far));

        view.setLookAt(position, temp2.set(position).add(direction), up);
        combined.setMatrix(projection);
        Matrix4.mul(combined.values, view.values);
        invProjectionView.setMatrix(combined);
        // The inverse of the combined matrix, which frustum uses to map screen points back into
        // the world.
        Matrix4.inv(invProjectionView.values);
        frustum.update(invProjectionView);
    }

}
