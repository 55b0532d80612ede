public final class ScaledAttribute extends Element
{
	public ScaledAttribute()
	{
	}

	public ScaledAttribute(final int n, final int n2) {
		int n3 = n;
		ScaledAttribute scaledAttribute = this;
		// -1 leaves the value unscaled; otherwise the factor is in tenths
		if (n2 != -1) {
			n3 = n3 * Draw.getScaleFactor(n2) / 10;
		}
		scaledAttribute.setValue(n3);
	}
}
