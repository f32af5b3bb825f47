/*
 * Stand-in for org.achartengine.ChartFactory (AChartEngine): small working replacement written for this project.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {

	/**
	 * A view that draws each series value as a pie slice in the colour of the series renderer
	 * with the same index, labelled with its category.
	 */
	public static View getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		return new PieChartView(context, dataset, renderer);
	}

	private static class PieChartView extends View {

		private final CategorySeries dataset;
		private final DefaultRenderer renderer;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		PieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
			super(context);
			this.dataset = dataset;
			this.renderer = renderer;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int count = dataset.getItemCount();
			double total = 0;
			for (int i = 0; i < count; i++) {
				total += dataset.getValue(i);
			}
			if (total <= 0 || renderer.getSeriesRendererCount() == 0) {
				return;
			}

			// margins: top, left, bottom, right
			int[] margins = renderer.getMargins();
			float left = margins[1];
			float top = margins[0];
			float right = getWidth() - margins[3];
			float bottom = getHeight() - margins[2];
			float cx = (left + right) / 2;
			float cy = (top + bottom) / 2;
			// room around the pie for the labels
			float radius = Math.min(right - left, bottom - top) * 0.35f;
			if (radius <= 0) {
				return;
			}
			RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

			float start = 0;
			for (int i = 0; i < count; i++) {
				float sweep = (float) (dataset.getValue(i) / total * 360);
				paint.setStyle(Paint.Style.FILL);
				// Colours repeat when there are fewer renderers than values; AChartEngine's
				// getPieChartView throws IllegalArgumentException unless the two counts match.
				paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
				canvas.drawArc(oval, start, sweep, true, paint);

				// label at the middle of the slice, just outside the pie
				double angle = Math.toRadians(start + sweep / 2);
				float cos = (float) Math.cos(angle);
				float sin = (float) Math.sin(angle);
				paint.setColor(renderer.getLabelsColor());
				paint.setStrokeWidth(1);
				canvas.drawLine(cx + radius * cos, cy + radius * sin, cx + radius * 1.1f * cos,
						cy + radius * 1.1f * sin, paint);
				paint.setTextSize(renderer.getLabelsTextSize());
				paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
				canvas.drawText(dataset.getCategory(i), cx + radius * 1.15f * cos,
						cy + radius * 1.15f * sin + renderer.getLabelsTextSize() / 3, paint);
				start += sweep;
			}
		}
	}
}
