/*
 * An image view that overlays one or more crop rectangles the user can move and resize by touch.
 * Each CropRect keeps its area in image coordinates and a copy of the view's image matrix.
 * translate, zoom and onLayout refresh those matrices so the on-screen bounds follow the image. A
 * touch down picks the first rect whose hitTest reports an edge or the interior, each move drags
 * it through resize, and lifting the finger zooms the view to fit that rect. After each drag step,
 * keepRectInside pans the image so the rect's bounds stay within the view's edges. Touches are
 * ignored while the hosting ActivityCropImage is busy.
 */
package com.youku.paike.main.space;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class CropImageView extends ImageViewTouchBase {
   /**
    * The context is cast to ActivityCropImage on every touch, so this view must be created inside
    * one.
    */
   Context activity;
   /**
    * Drawn in list order; on touch down the first rect that is hit wins.
    */
   ArrayList<CropRect> cropRects = new ArrayList();
   CropRect activeRect = null;
   /**
    * hitTest result of the rect grabbed on touch down, reused for every move until the finger
    * lifts.
    */
   int hitHandle;
   /**
    * Last touch position; each move sends resize only the change since the previous event.
    */
   float lastX;
   float lastY;


   public CropImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.activity = context;
   }

   /**
    * Checks each side: a positive gap at the left or top, or a negative overrun at the right or
    * bottom, becomes the pan amount, with left and top taking priority. Example: bounds.left at
    * -15 with the view's left at 0 gives deltaLeft 15, so the image pans 15 px right.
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
    * Aims for the rect to fill 60% of the view on its tighter axis, never going below scale 1.
    * Example: a 600x800 view and a 200x200 rect at scale 1 give min(1.8, 2.4) = 1.8. The change is
    * 0.8/1.8, about 0.44, so the view zooms to 1.8.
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
      // Changes of 10% or less are skipped, so small adjustments leave the scale alone.
      if((double)scaleAdjust > 0.1D) {
         // The zoom centre is the crop area's centre mapped into screen coordinates.
         float[] coords = new float[]{rect.cropArea.centerX(), rect.cropArea.centerY()};
         Matrix mat = this.getImageMatrix();
         mat.mapPoints(coords);
         float x = coords[0];
         float y = coords[1];
         super.zoomTo(scale, x, y);
      }

      // Runs after any zoom, so the rect is pulled back into view at the new scale.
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

   public final void removeCropRect(CropRect rect) {
      // Removing a rect that isn't in the list only triggers a redraw.
      if(this.cropRects.contains(rect)) {
         this.cropRects.remove(rect);
      }

      this.invalidate();
   }

   public boolean onTouchEvent(MotionEvent event) {
      boolean handled = false;
      // While busy, no event is handled and false is returned; otherwise every event is consumed.
      if(!((ActivityCropImage)this.activity).busy) {
         switch(event.getAction()) {
         // 0 is MotionEvent.ACTION_DOWN. Any hit other than 1 selects the rect: 32 moves it, and
         // edge bits resize it.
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
                  CropMode mode = CropMode.Grow;
                  if(hitHandle == 32) {
                     mode = CropMode.Move;
                  }

                  this.activeRect.setMode(mode);
                  break;
               }
            }
            break;
         // 2 is ACTION_MOVE: the rect is resized by the movement since the last event, then kept
         // inside the view.
         case 2:
            if(this.activeRect != null) {
               CropRect rect = this.activeRect;
               int hitHandle = this.hitHandle;
               float moveX = event.getX() - this.lastX;
               float moveY = event.getY() - this.lastY;
               rect.resize(hitHandle, moveX, moveY);
               this.lastX = event.getX();
               this.lastY = event.getY();
               this.keepRectInside(rect);
            }
            break;
         // 1 is ACTION_UP: the view zooms to the released rect and the drag ends. activeRect is
         // cleared even when no rect was grabbed.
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

         switch(event.getAction()) {
         case 1:
            // After lift the image is always recentred; during a move, only at scale 1.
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

   /**
    * Once a bitmap is present, every rect takes the new image matrix, and rects marked autoZoom
    * also zoom the view to fit them.
    */
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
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

   /**
    * Rects are drawn after the image, so the dimming and outlines sit on top.
    */
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      int i = 0;

      for(int count = this.cropRects.size(); i < count; ++i) {
         CropRect rect = (CropRect)this.cropRects.get(i);
         rect.draw(canvas);
      }

   }

   /**
    * Base class of the crop screen: while its busy is true (saving the crop result), CropImageView
    * ignores touches.
    */
   public abstract static class ActivityCropImage extends MonitoredActivity {
      public boolean busy;
   }

   /** Crop rect state: still, moving as a whole, or resizing by dragging an edge. */
   public enum CropMode {
      None, Move, Grow
   }

   /**
    * One crop rect on the image. cropArea is the rect in image coordinates, matrix is the image's
    * display matrix, and update() computes the on-screen bounds from them.
    * hitTest tells where a touch lands: 1 outside, 2/4/8/16 left/right/top/bottom edge (can be
    * added together), 32 inside.
    */
   public static class CropRect {
      static final int GROW_NONE = 1;
      static final int GROW_LEFT_EDGE = 2;
      static final int GROW_RIGHT_EDGE = 4;
      static final int GROW_TOP_EDGE = 8;
      static final int GROW_BOTTOM_EDGE = 16;
      static final int MOVE = 32;
      /** A touch within this many pixels of an edge counts as hitting it. */
      private static final float HYSTERESIS = 20F;
      /** Minimum side length of the rect, in image pixels. */
      private static final float MIN_SIZE = 25F;

      /**
       * View that is redrawn when this rect changes.
       */
      final View owner;
      /**
       * The image's bounds in image coordinates; moveBy and growBy keep cropArea within them. Both
       * are copied, so later changes to the passed objects don't affect this rect.
       */
      final Rect imageBounds;
      RectF cropArea;
      Rect bounds;
      /**
       * Identity until the owning view sets it from its image matrix; until then bounds are just
       * cropArea rounded.
       */
      Matrix matrix = new Matrix();
      /**
       * When true, CropImageView.onLayout zooms to this rect.
       */
      boolean autoZoom;
      private CropMode mode = CropMode.None;
      private final Paint focusPaint = new Paint();
      private final Paint outlinePaint = new Paint();

      public CropRect(View owner, Rect imageBounds, RectF cropArea) {
         this.owner = owner;
         this.imageBounds = new Rect(imageBounds);
         this.cropArea = new RectF(cropArea);
         focusPaint.setARGB(125, 50, 50, 50);
         outlinePaint.setStrokeWidth(3F);
         outlinePaint.setStyle(Paint.Style.STROKE);
         outlinePaint.setAntiAlias(true);
         outlinePaint.setColor(Color.WHITE);
         bounds = computeLayout();
      }

      public void setMode(CropMode mode) {
         if(mode != this.mode) {
            this.mode = mode;
            owner.invalidate();
         }
      }

      /** Dims outside the rect and draws a white border, orange while an edge is dragged. */
      public void draw(Canvas canvas) {
         // The clip is saved and restored so only the dimming is clipped, not the outline drawn
         // after it.
         canvas.save();
         Path path = new Path();
         path.addRect(new RectF(bounds), Path.Direction.CW);
         Rect viewRect = new Rect();
         owner.getDrawingRect(viewRect);
         canvas.clipPath(path, Region.Op.DIFFERENCE);
         canvas.drawRect(viewRect, focusPaint);
         canvas.restore();
         outlinePaint.setColor(mode == CropMode.Grow ? 0xFFFF8A00 : Color.WHITE);
         canvas.drawRect(bounds, outlinePaint);
      }

      public int hitTest(float x, float y) {
         // Uses freshly computed bounds rather than the cached ones, so the test matches the
         // current matrix.
         Rect r = computeLayout();
         int retval = GROW_NONE;
         // A touch counts for an edge only if it lies within HYSTERESIS of the rect's span on the
         // other axis.
         boolean verticalCheck = y >= r.top - HYSTERESIS && y < r.bottom + HYSTERESIS;
         boolean horizCheck = x >= r.left - HYSTERESIS && x < r.right + HYSTERESIS;
         if(Math.abs(r.left - x) < HYSTERESIS && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
         }
         if(Math.abs(r.right - x) < HYSTERESIS && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
         }
         if(Math.abs(r.top - y) < HYSTERESIS && horizCheck) {
            retval |= GROW_TOP_EDGE;
         }
         if(Math.abs(r.bottom - y) < HYSTERESIS && horizCheck) {
            retval |= GROW_BOTTOM_EDGE;
         }
         // The interior counts only when no edge was hit.
         if(retval == GROW_NONE && r.contains((int)x, (int)y)) {
            retval = MOVE;
         }
         // When an edge is hit, the "outside" bit is cleared
         if(retval != GROW_NONE && retval != MOVE) {
            // Example: a touch on the left and top edges builds 1|2|8 = 11, and clearing bit 1
            // leaves 10.
            retval &= ~GROW_NONE;
         }
         return retval;
      }

      /** Moves the rect or drags edges by the hitTest result; dx and dy are in screen pixels. */
      public void resize(int edge, float dx, float dy) {
         Rect r = computeLayout();
         // A collapsed on-screen rect would divide by zero in the scaling below, so nothing
         // happens.
         if(edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
            return;
         }
         // Screen pixels to image pixels
         float xDelta = dx * (cropArea.width() / r.width());
         float yDelta = dy * (cropArea.height() / r.height());
         if(edge == MOVE) {
            moveBy(xDelta, yDelta);
         } else {
            // Axes with no grabbed edge get no movement, so dragging the top edge sideways changes
            // only the height.
            if((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
               xDelta = 0;
            }
            if((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
               yDelta = 0;
            }
            // Dragging the left or top edge outward gives a negative delta, so it is negated to
            // become growth.
            growBy((edge & GROW_LEFT_EDGE) != 0 ? -xDelta : xDelta, (edge & GROW_TOP_EDGE) != 0 ? -yDelta : yDelta);
         }
      }

      private void moveBy(float dx, float dy) {
         Rect invalRect = new Rect(bounds);
         cropArea.offset(dx, dy);
         // Keep the rect inside the image
         cropArea.offset(Math.max(0, imageBounds.left - cropArea.left), Math.max(0, imageBounds.top - cropArea.top));
         cropArea.offset(Math.min(0, imageBounds.right - cropArea.right), Math.min(0, imageBounds.bottom - cropArea.bottom));
         bounds = computeLayout();
         invalRect.union(bounds);
         // Redraws the old and new areas together, widened by 10 px on each side.
         invalRect.inset(-10, -10);
         owner.invalidate(invalRect);
      }

      /** Grows or shrinks each side by dx, dy; not below the minimum size, not beyond the image. */
      private void growBy(float dx, float dy) {
         RectF r = new RectF(cropArea);
         // Growth is capped so the area can't become wider than the image. Example: with an image
         // 400 wide and an area 380 wide, dx 20 would give 420, so dx becomes 10.
         if(dx > 0F && r.width() + 2 * dx > imageBounds.width()) {
            dx = (imageBounds.width() - r.width()) / 2F;
         }
         if(dy > 0F && r.height() + 2 * dy > imageBounds.height()) {
            dy = (imageBounds.height() - r.height()) / 2F;
         }
         // Insetting by negative amounts moves both opposite sides out equally, so the rect grows
         // about its centre.
         r.inset(-dx, -dy);
         // Below MIN_SIZE, the area is widened or heightened back to 25 image pixels, still about
         // its centre.
         if(r.width() < MIN_SIZE) {
            r.inset(-(MIN_SIZE - r.width()) / 2F, 0F);
         }
         if(r.height() < MIN_SIZE) {
            r.inset(0F, -(MIN_SIZE - r.height()) / 2F);
         }
         // Any overhang left after growing is removed by shifting the area, not by shrinking it.
         if(r.left < imageBounds.left) {
            r.offset(imageBounds.left - r.left, 0F);
         } else if(r.right > imageBounds.right) {
            r.offset(-(r.right - imageBounds.right), 0F);
         }
         if(r.top < imageBounds.top) {
            r.offset(0F, imageBounds.top - r.top);
         } else if(r.bottom > imageBounds.bottom) {
            r.offset(0F, -(r.bottom - imageBounds.bottom));
         }
         cropArea.set(r);
         bounds = computeLayout();
         owner.invalidate();
      }

      /** Recomputes the on-screen rect after the matrix changes. */
      public void update() {
         bounds = computeLayout();
      }

      private Rect computeLayout() {
         // Maps cropArea through matrix and rounds it to whole screen pixels.
         RectF r = new RectF(cropArea);
         matrix.mapRect(r);
         return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
      }
   }
}
