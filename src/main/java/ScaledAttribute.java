public final class ScaledAttribute extends Element
{
	public ScaledAttribute()
	{
	}

	public ScaledAttribute(final int value, final int scaleIndex) {
		int scaled = value;
		// -1 leaves the value unscaled; otherwise the factor is in tenths
		if (scaleIndex != -1) {
			// Multiply before dividing so tenths aren't lost; 25 at factor 15 gives 37.
			scaled = scaled * Draw.getScaleFactor(scaleIndex) / 10;
		}
		setHeight(scaled);
	}
}
