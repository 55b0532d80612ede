/**
 * Button preset with palette colours 5 to 8 for its normal and active fills and outlines.
 */
public final class ShopItem extends Button
{
  public ShopItem(String label, int commandId)
  {
    super(label, commandId, 0);
    normalStyle = 2;
    normalColor = Draw.color(5);
    normalOutline = Draw.color(6);
    activeStyle = 2;
    activeColor = Draw.color(7);
    activeOutline = Draw.color(8);
  }
}
