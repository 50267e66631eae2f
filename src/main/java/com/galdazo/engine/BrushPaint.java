package com.galdazo.engine;

import android.content.Context;
import android.graphics.Color;

import static com.galdazo.engine.BrushSettings.*;

/**
 * Brush dynamics after the MyPaint model (libmypaint brush engine, ISC licence): for every dab the
 * settings are evaluated from the stroke inputs, and the dab is laid with BrushCanvas.drawInk. A
 * stroke arrives in batches, so its state lives between strokeTo calls.
 */
public class BrushPaint implements BrushPaintInterface {

	private static final float ACTUAL_RADIUS_MIN = 0.2f, ACTUAL_RADIUS_MAX = 1000f;

	private BrushSettings settings;
	private final float[] inputs = new float[INPUT_COUNT];
	private final float[] value = new float[BRUSH_SETTINGS_COUNT];
	private final float[] speedGamma = new float[2], speedM = new float[2], speedQ = new float[2];

	private float x, y, pressure, partialDabs, actualX, actualY, actualRadius;
	private float normDxSlow, normDySlow, normSpeed1Slow, normSpeed2Slow, directionDx, directionDy;
	private float stroke, customInput, ellipticalRatio, ellipticalAngle;
	private boolean strokeStarted;
	private float smudgeA, smudgeRA, smudgeGA, smudgeBA;

	public BrushPaint() {
		Mapping[] values = BrushSettings.init_values();
		// opaque_multiply defaults to 0 (brush files map it to pressure); 1 makes the default brush visible.
		values[BRUSH_OPAQUE_MULTIPLY] = new Mapping(1f);
		settings = new BrushSettings(values);
	}

	@Override
	public void getSettingsFromAssets(Context context, String filename) {
		settings = new BrushSettings(context, filename);
	}

	private float base(int setting) {
		return settings.values[setting].base_value;
	}

	private void setBase(int setting, float v) {
		settings.values[setting].base_value = v;
	}

	@Override
	public int getBrushColor() {
		return Color.HSVToColor(new float[] {base(BRUSH_COLOR_H) * 360, base(BRUSH_COLOR_S), base(BRUSH_COLOR_V)});
	}

	@Override
	public void setBrushColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		setBase(BRUSH_COLOR_H, hsv[0] / 360);
		setBase(BRUSH_COLOR_S, hsv[1]);
		setBase(BRUSH_COLOR_V, hsv[2]);
	}

	@Override
	public float getBrushRadius() {
		return base(BRUSH_RADIUS_LOGARITHMIC);
	}

	@Override
	public void setBrushRadius(float value) {
		setBase(BRUSH_RADIUS_LOGARITHMIC, value);
	}

	@Override
	public float getBrushOpacity() {
		return base(BRUSH_OPAQUE);
	}

	@Override
	public void setBrushOpacity(float value) {
		setBase(BRUSH_OPAQUE, value);
	}

	@Override
	public float getBrushHardness() {
		return base(BRUSH_HARDNESS);
	}

	@Override
	public void setBrushHardness(float value) {
		setBase(BRUSH_HARDNESS, value);
	}

	@Override
	public float getBrushSlowness() {
		return base(BRUSH_SLOW_TRACKING);
	}

	@Override
	public void setBrushSlowness(float value) {
		setBase(BRUSH_SLOW_TRACKING, value);
	}

	@Override
	public boolean isBrushEraser() {
		return base(BRUSH_ERASER) != 0;
	}

	@Override
	public void setBrushEraser(boolean value) {
		setBase(BRUSH_ERASER, value ? 1 : 0);
	}

	/**
	 * True when any setting has a curve on a speed input.
	 */
	public boolean isSpeedDependent() {
		for (Mapping m : settings.values) {
			for (int j = INPUT_SPEED1; j <= INPUT_SPEED2; j++) {
				if (m.pointsList[j] != null && m.pointsList[j].n > 0)
					return true;
			}
		}
		return false;
	}

	void beginStroke(BrushCanvas canvas, float x, float y) {
		this.x = actualX = x;
		this.y = actualY = y;
		pressure = partialDabs = actualRadius = 0;
		normDxSlow = normDySlow = normSpeed1Slow = normSpeed2Slow = directionDx = directionDy = 0;
		customInput = ellipticalRatio = ellipticalAngle = 0;
		smudgeA = smudgeRA = smudgeGA = smudgeBA = 0;
		// as if the previous stroke were long finished
		stroke = 1;
		strokeStarted = false;
		// speed input = log(gamma + speed) * m + q, with y 0.5 and slope 0.015 at speed 45
		for (int i = 0; i < 2; i++) {
			speedGamma[i] = (float) Math.exp(base(i == 0 ? BRUSH_SPEED1_GAMMA : BRUSH_SPEED2_GAMMA));
			speedM[i] = 0.015f * (45 + speedGamma[i]);
			speedQ[i] = 0.5f - speedM[i] * (float) Math.log(45 + speedGamma[i]);
		}
	}

	void strokeTo(BrushCanvas canvas, float x, float y, float pressure, float xtilt, float ytilt, double dtime) {
		pressure = MathUtils.clamp(pressure, 0, 1);
		if (dtime <= 0)
			dtime = 0.0001;
		float noise = base(BRUSH_TRACKING_NOISE);
		if (noise != 0) {
			float baseRadius = (float) Math.exp(base(BRUSH_RADIUS_LOGARITHMIC));
			x += MathUtils.rand_gauss() * noise * baseRadius;
			y += MathUtils.rand_gauss() * noise * baseRadius;
		}
		float fac = 1 - MathUtils.exp_decay(base(BRUSH_SLOW_TRACKING), 100 * dtime);
		x = this.x + (x - this.x) * fac;
		y = this.y + (y - this.y) * fac;

		float dabsMoved = partialDabs;
		float dabsTodo = countDabsTo(x, y, dtime);
		double dtimeLeft = dtime;
		while (dabsMoved + dabsTodo >= 1) {
			// the first step only completes the dab begun by the previous call
			float frac;
			if (dabsMoved > 0) {
				frac = (1 - dabsMoved) / dabsTodo;
				dabsMoved = 0;
			} else {
				frac = 1 / dabsTodo;
			}
			double stepDtime = frac * dtimeLeft;
			update(frac, frac * (x - this.x), frac * (y - this.y), frac * (pressure - this.pressure), stepDtime);
			drawDab(canvas);
			dtimeLeft -= stepDtime;
			dabsTodo = countDabsTo(x, y, dtimeLeft);
		}
		update(dabsTodo, x - this.x, y - this.y, pressure - this.pressure, dtimeLeft);
		partialDabs = dabsMoved + dabsTodo;
	}

	/**
	 * Dabs due between the brush state and (x, y) after dt more seconds.
	 */
	private float countDabsTo(float x, float y, double dt) {
		float baseRadius = MathUtils.clamp((float) Math.exp(base(BRUSH_RADIUS_LOGARITHMIC)), ACTUAL_RADIUS_MIN, ACTUAL_RADIUS_MAX);
		if (actualRadius == 0)
			actualRadius = baseRadius;
		float xx = x - this.x;
		float yy = y - this.y;
		float dist;
		if (ellipticalRatio > 1) {
			double angle = Math.toRadians(ellipticalAngle);
			float cs = (float) Math.cos(angle);
			float sn = (float) Math.sin(angle);
			dist = MathUtils.hypot(yy * sn + xx * cs, (yy * cs - xx * sn) * ellipticalRatio);
		} else {
			dist = MathUtils.hypot(xx, yy);
		}
		return dist / actualRadius * base(BRUSH_INK_PER_ACTUAL_RADIUS)
				+ dist / baseRadius * base(BRUSH_INK_PER_BASIC_RADIUS)
				+ (float) dt * base(BRUSH_INK_PER_SECOND);
	}

	/**
	 * Moves the brush by one step, evaluates every setting from the inputs and advances the filters.
	 */
	private void update(float stepDdab, float stepDx, float stepDy, float stepDpressure, double stepDtime) {
		if (stepDtime <= 0)
			stepDtime = 0.001;
		x += stepDx;
		y += stepDy;
		pressure += stepDpressure;
		float baseRadius = (float) Math.exp(base(BRUSH_RADIUS_LOGARITHMIC));
		float p = MathUtils.clamp(pressure, 0, 1);

		float threshold = base(BRUSH_STROKE_THRESHOLD);
		if (!strokeStarted) {
			if (p > threshold + 0.0001f) {
				strokeStarted = true;
				stroke = 0;
			}
		} else if (p <= threshold * 0.9f + 0.0001f) {
			strokeStarted = false;
		}

		float normDx = (float) (stepDx / stepDtime / baseRadius);
		float normDy = (float) (stepDy / stepDtime / baseRadius);
		float normSpeed = MathUtils.hypot(normDx, normDy);
		float dx = stepDx / baseRadius;
		float dy = stepDy / baseRadius;
		float normDist = MathUtils.hypot(dx, dy);

		inputs[INPUT_PRESSURE] = p;
		inputs[INPUT_SPEED1] = (float) Math.log(speedGamma[0] + normSpeed1Slow) * speedM[0] + speedQ[0];
		inputs[INPUT_SPEED2] = (float) Math.log(speedGamma[1] + normSpeed2Slow) * speedM[1] + speedQ[1];
		inputs[INPUT_RANDOM] = StaticMemory.RAND.nextFloat();
		inputs[INPUT_STROKE] = Math.min(stroke, 1);
		inputs[INPUT_DIRECTION] = MathUtils.fmodf((float) Math.toDegrees(Math.atan2(directionDy, directionDx)) + 180, 180);
		inputs[INPUT_TILT_DECLINATION] = 90;
		inputs[INPUT_TILT_ASCENSION] = 0;
		inputs[INPUT_CUSTOM] = customInput;
		for (int i = 0; i < BRUSH_SETTINGS_COUNT; i++)
			value[i] = settings.values[i].calculate(inputs);

		float fac = 1 - MathUtils.exp_decay(value[BRUSH_SLOW_TRACKING_PER_INK], stepDdab);
		actualX += (x - actualX) * fac;
		actualY += (y - actualY) * fac;

		fac = 1 - MathUtils.exp_decay(value[BRUSH_SPEED1_SLOWNESS], stepDtime);
		normSpeed1Slow += (normSpeed - normSpeed1Slow) * fac;
		fac = 1 - MathUtils.exp_decay(value[BRUSH_SPEED2_SLOWNESS], stepDtime);
		normSpeed2Slow += (normSpeed - normSpeed2Slow) * fac;

		float timeConstant = Math.max((float) Math.exp(value[BRUSH_OFFSET_BY_SPEED_SLOWNESS] * 0.01) - 1, 0.002f);
		fac = 1 - MathUtils.exp_decay(timeConstant, stepDtime);
		normDxSlow += (normDx - normDxSlow) * fac;
		normDySlow += (normDy - normDySlow) * fac;

		// direction is filtered over distance in dabs, and a 180 degree turn counts as no turn
		fac = 1 - MathUtils.exp_decay(Math.exp(value[BRUSH_DIRECTION_FILTER] * 0.5) - 1, normDist);
		float ox = directionDx - dx, oy = directionDy - dy, rx = directionDx + dx, ry = directionDy + dy;
		if (ox * ox + oy * oy > rx * rx + ry * ry) {
			dx = -dx;
			dy = -dy;
		}
		directionDx += (dx - directionDx) * fac;
		directionDy += (dy - directionDy) * fac;

		fac = 1 - MathUtils.exp_decay(value[BRUSH_CUSTOM_INPUT_SLOWNESS], 0.1);
		customInput += (value[BRUSH_CUSTOM_INPUT] - customInput) * fac;

		stroke = Math.max(stroke + normDist * (float) Math.exp(-value[BRUSH_STROKE_DURATION_LOGARITHMIC]), 0);
		float wrap = 1 + value[BRUSH_STROKE_HOLDTIME];
		if (stroke > wrap)
			stroke = wrap > 10.9f ? 1 : stroke % wrap;

		actualRadius = MathUtils.clamp((float) Math.exp(value[BRUSH_RADIUS_LOGARITHMIC]), ACTUAL_RADIUS_MIN, ACTUAL_RADIUS_MAX);
		ellipticalRatio = value[BRUSH_ELLIPTICAL_INK_RATIO];
		ellipticalAngle = value[BRUSH_ELLIPTICAL_INK_ANGLE];
	}

	private void drawDab(BrushCanvas canvas) {
		float opaque = MathUtils.clamp(Math.max(value[BRUSH_OPAQUE], 0) * value[BRUSH_OPAQUE_MULTIPLY], 0, 1);
		float linearize = base(BRUSH_OPAQUE_LINEARIZE);
		if (linearize != 0) {
			// overlapping dabs add up to the wanted opacity
			float dabsPerPixel = Math.max((base(BRUSH_INK_PER_ACTUAL_RADIUS) + base(BRUSH_INK_PER_BASIC_RADIUS)) * 2, 1);
			dabsPerPixel = 1 + linearize * (dabsPerPixel - 1);
			opaque = 1 - (float) Math.pow(1 - opaque, 1 / dabsPerPixel);
		}

		float baseRadius = (float) Math.exp(base(BRUSH_RADIUS_LOGARITHMIC));
		float dabX = actualX + normDxSlow * value[BRUSH_OFFSET_BY_SPEED] * 0.1f * baseRadius;
		float dabY = actualY + normDySlow * value[BRUSH_OFFSET_BY_SPEED] * 0.1f * baseRadius;
		float offset = Math.max(value[BRUSH_OFFSET_BY_RANDOM], 0);
		if (offset != 0) {
			dabX += MathUtils.rand_gauss() * offset * baseRadius;
			dabY += MathUtils.rand_gauss() * offset * baseRadius;
		}

		float radius = actualRadius;
		if (value[BRUSH_RADIUS_BY_RANDOM] != 0) {
			radius = MathUtils.clamp((float) Math.exp(value[BRUSH_RADIUS_LOGARITHMIC] + MathUtils.rand_gauss() * value[BRUSH_RADIUS_BY_RANDOM]), ACTUAL_RADIUS_MIN, ACTUAL_RADIUS_MAX);
			float alphaCorrection = (actualRadius / radius) * (actualRadius / radius);
			if (alphaCorrection <= 1)
				opaque *= alphaCorrection;
		}

		ColorHSV color = new ColorHSV(value[BRUSH_COLOR_H], value[BRUSH_COLOR_S], value[BRUSH_COLOR_V]);
		float eraserTargetAlpha = 1;
		float smudge = value[BRUSH_SMUDGE];
		if (smudge > 0) {
			// mixes the picked-up colour (premultiplied) into the brush colour; a transparent pick-up erases
			color.hsv_to_rgb_float();
			float fac = Math.min(smudge, 1);
			eraserTargetAlpha = MathUtils.clamp((1 - fac) + fac * smudgeA, 0, 1);
			ColorRGB rgb = new ColorRGB(1, 0, 0);
			if (eraserTargetAlpha > 0) {
				rgb = new ColorRGB(MathUtils.clamp((fac * smudgeRA + (1 - fac) * color.r) / eraserTargetAlpha, 0, 1),
						MathUtils.clamp((fac * smudgeGA + (1 - fac) * color.g) / eraserTargetAlpha, 0, 1),
						MathUtils.clamp((fac * smudgeBA + (1 - fac) * color.b) / eraserTargetAlpha, 0, 1));
			}
			rgb.rgb_to_hsv_float();
			color = new ColorHSV(rgb.h, rgb.s, rgb.v);
		}

		if (value[BRUSH_SMUDGE_LENGTH] < 1 && (smudge != 0 || !settings.values[BRUSH_SMUDGE].is_constant())) {
			float fac = Math.max(value[BRUSH_SMUDGE_LENGTH], 0);
			ColorARGB c = canvas.get_color(dabX, dabY, radius * (float) Math.exp(value[BRUSH_SMUDGE_RADIUS_LOG]));
			smudgeA = MathUtils.clamp(fac * smudgeA + (1 - fac) * c.a, 0, 1);
			smudgeRA = fac * smudgeRA + (1 - fac) * c.r * c.a;
			smudgeGA = fac * smudgeGA + (1 - fac) * c.g * c.a;
			smudgeBA = fac * smudgeBA + (1 - fac) * c.b * c.a;
		}

		eraserTargetAlpha *= 1 - MathUtils.clamp(value[BRUSH_ERASER], 0, 1);

		color.h += value[BRUSH_CHANGE_COLOR_H];
		color.s += value[BRUSH_CHANGE_COLOR_HSV_S];
		color.v += value[BRUSH_CHANGE_COLOR_V];
		if (value[BRUSH_CHANGE_COLOR_L] != 0 || value[BRUSH_CHANGE_COLOR_HSL_S] != 0) {
			color.hsv_to_rgb_float();
			ColorRGB rgb = new ColorRGB(color.r, color.g, color.b);
			rgb.rgb_to_hsl_float();
			ColorHSL hsl = new ColorHSL(rgb.h, rgb.s + value[BRUSH_CHANGE_COLOR_HSL_S], rgb.l + value[BRUSH_CHANGE_COLOR_L]);
			hsl.hsl_to_rgb_float();
			rgb = new ColorRGB(hsl.r, hsl.g, hsl.b);
			rgb.rgb_to_hsv_float();
			color = new ColorHSV(rgb.h, rgb.s, rgb.v);
		}
		color.h -= (float) Math.floor(color.h);
		color.s = MathUtils.clamp(color.s, 0, 1);
		color.v = MathUtils.clamp(color.v, 0, 1);
		color.hsv_to_rgb_float();

		canvas.drawInk(dabX, dabY, radius, color.r, color.g, color.b, opaque,
				MathUtils.clamp(value[BRUSH_HARDNESS], 0, 1), eraserTargetAlpha, Math.max(ellipticalRatio, 1), ellipticalAngle);
	}
}
