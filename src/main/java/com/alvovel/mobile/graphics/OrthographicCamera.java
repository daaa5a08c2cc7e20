package com.alvovel.mobile.graphics;

import com.alvovel.mobile.math.Matrix4;
import com.alvovel.mobile.math.Vector3;

/**
 * 正交摄影机
 */
public final class OrthographicCamera extends Camera{

    private float zoom2=1;
    private final Vector3 temp2=new Vector3();
    
    public OrthographicCamera(){
      // Viewport of 480x800 units; zoom and far go in as the near and far planes by absolute
      // value.
      offsetX=480;
      offsetY=800;
      zoom=0;
      update();
    }

    /**
     * Shows width x height units with (0, 0) at the top-left corner.
     */
    public final void setSize(float width, float height){
      offsetX=width;
      offsetY=height;
      position.set(width/2, height/2, 0);
      update();
    }

    public final void update(){

        projection.setOrtho(
             zoom2 * -offsetX / 2,
             zoom2 * offsetX  / 2,
             zoom2 * offsetY  / 2,
             zoom2 * -offsetY / 2,
             Math.abs(zoom), Math.abs(far));

        view.setLookAt(position, temp2.set(position).add(direction), up);
        combined.setMatrix(projection);
        Matrix4.mul(combined.values, view.values);
        transform.setMatrix(combined);
        // transform is the inverse of the combined matrix, which pickRay uses to map screen points
        // back into the world.
        Matrix4.inv(transform.values);
        pickRay.update(transform);
    }

}
