public final class ShopItem extends Button
{
  public ShopItem(String label, int id)
  {
    super(label, id, 0);
    normalStyle = 2;
    normalColor = Draw.lookupValue(5);
    activeColor = Draw.lookupValue(6);
    activeStyle = 2;
    hoverColor = Draw.lookupValue(7);
    hoverStyle = Draw.lookupValue(8);
  }
}
