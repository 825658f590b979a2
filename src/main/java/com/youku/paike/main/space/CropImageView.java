package com.youku.paike.main.space;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class CropImageView extends ImageViewTouchBase {
   Context activity;
   ArrayList<CropRect> cropRects = new ArrayList();
   CropRect activeRect = null;
   int hitHandle;
   float lastX;
   float lastY;


   public CropImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Pans the image so the rect's bounds stay inside the view's edges. Left and top overflow take
    * priority over right and bottom. For example, with getLeft() 0 and bounds.left -20, deltaLeft
    * is 20 and the image pans right by 20.
    */
   private void keepRectInside(CropRect rect) {
      Rect imageRect = rect.bounds;
      int xDelta = 0;
      int yDelta = 0;
      int deltaLeft = Math.max(0, this.getLeft() - imageRect.left);
      int deltaRight = Math.min(0, this.getRight() - imageRect.right);
      int deltaTop = Math.max(0, this.getTop() - imageRect.top);
      int deltaBottom = Math.min(0, this.getBottom() - imageRect.bottom);
      if(deltaLeft != 0) {
         xDelta = deltaLeft;
      } else {
         xDelta = deltaRight;
      }

      if(deltaTop != 0) {
         yDelta = deltaTop;
      } else {
         yDelta = deltaBottom;
      }

      if(xDelta != 0 || yDelta != 0) {
         super.panBy((float)xDelta, (float)yDelta);
      }
   }

   /**
    * Targets a scale where the rect fills 60% of the view on its tighter axis, never below 1.
    * Example: view 1000x800, rect 300x400, scale 1: scaleX 2.0, scaleY 1.2, target 1.2. The change
    * of 0.2/1.2 ≈ 0.17 exceeds 0.1, so it zooms. Smaller changes are skipped.
    */
   private void zoomToRect(CropRect rect) {
      Rect imageRect = rect.bounds;
      float width = (float)imageRect.width();
      float height = (float)imageRect.height();
      float padding = 0.6F;
      float scaleX = this.getWidth() / width * padding;
      float scaleY = this.getHeight() / height * padding;
      float scale = Math.min(scaleX, scaleY);
      scale *= this.getScale();
      scale = Math.max(1.0F, scale);
      float scaleAdjust = Math.abs(scale - this.getScale()) / scale;
      if((double)scaleAdjust > 0.1D) {
         // cropArea is in image coordinates. Mapping it through the image matrix gives the screen
         // point to zoom around.
         float[] coords = new float[]{rect.cropArea.centerX(), rect.cropArea.centerY()};
         Matrix mat = this.getImageMatrix();
         mat.mapPoints(coords);
         float x = coords[0];
         float y = coords[1];
         super.zoomTo(scale, x, y);
      }

      // Runs even when the zoom was skipped.
      this.keepRectInside(rect);
   }

   @Override
   protected final void translate(float dx, float dy) {
      super.translate(dx, dy);
      int i = 0;

      for(int is = this.cropRects.size(); i < is; ++i) {
         CropRect r = (CropRect)this.cropRects.get(i);
         r.matrix.postTranslate(dx, dy);
         r.update();
      }

   }

   @Override
   protected final void zoom(float scale, float centerX, float centerY) {
      // Scaling is not a plain offset, so each rect takes a copy of the full image matrix.
      super.zoom(scale, centerX, centerY);
      Iterator i = this.cropRects.iterator();

      while(i.hasNext()) {
         CropRect r = (CropRect)i.next();
         Matrix mat = this.getImageMatrix();
         r.matrix.set(mat);
         r.update();
      }

   }

   public final void addCropRect(CropRect rect) {
      this.cropRects.add(rect);
      this.invalidate();
   }

   /**
    * Removing a rect that is absent only triggers a redraw.
    */
   public final void removeCropRect(CropRect rect) {
      if(this.cropRects.contains(rect)) {
         this.cropRects.remove(rect);
      }

      this.invalidate();
   }

   public boolean onTouchEvent(MotionEvent event) {
      boolean handled = false;
      // Assumes the context is an ActivityCropImage. While it is busy, events are not consumed.
      if(!((ActivityCropImage)this.activity).busy) {
         switch(event.getAction()) {
         // Action 0 is down, 2 is move, 1 is up. Only the first rect hit takes the touch.
         case 0:
            int i = 0;

            for(int count = this.cropRects.size(); i < count; ++i) {
               CropRect rect = (CropRect)this.cropRects.get(i);
               int hitHandle = rect.hitTest(event.getX(), event.getY());
               // 1 means no handle was hit, 32 means the touch is inside the rect
               if(hitHandle != 1) {
                  this.hitHandle = hitHandle;
                  this.activeRect = rect;
                  this.lastX = event.getX();
                  this.lastY = event.getY();
                  // Hitting an edge or handle resizes; touching inside moves.
                  CropMode mode = CropMode.Grow;
                  if(hitHandle == 32) {
                     mode = CropMode.Move;
                  }

                  this.activeRect.setMode(mode);
                  break;
               }
            }
            break;
         case 2:
            if(this.activeRect != null) {
               CropRect rect = this.activeRect;
               int hitHandle = this.hitHandle;
               // Deltas are measured from the previous event, so every move applies only the
               // increment.
               float moveX = event.getX() - this.lastX;
               float moveY = event.getY() - this.lastY;
               rect.resize(hitHandle, moveX, moveY);
               this.lastX = event.getX();
               this.lastY = event.getY();
               this.keepRectInside(rect);
            }
            break;
         case 1:
            if(this.activeRect != null) {
               this.zoomToRect(this.activeRect);
               this.activeRect.setMode(CropMode.None);
            }

            this.activeRect = null;
            break;
         default:
            break;
         }

         // Lifting always recenters. During a move it recenters only at scale 1.
         switch(event.getAction()) {
         case 1:
            super.center();
            break;
         case 2:
            if(this.getScale() == 1.0F) {
               super.center();
            }
            break;
         default:
            break;
         }

         handled = true;
      }

      return handled;
   }

   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // Rect matrices resync only once a bitmap exists. Rects marked autoZoom are zoomed to again
      // on every layout.
      if(this.bitmapHolder.getBitmap() != null) {
         Iterator i = this.cropRects.iterator();

         while(i.hasNext()) {
            CropRect r = (CropRect)i.next();
            Matrix mat = this.getImageMatrix();
            r.matrix.set(mat);
            r.update();
            if(r.autoZoom) {
               this.zoomToRect(r);
            }
         }
      }

   }

   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      int i = 0;

      for(int count = this.cropRects.size(); i < count; ++i) {
         CropRect rect = (CropRect)this.cropRects.get(i);
         rect.draw(canvas);
      }

   }
}
