import java.io.DataInputStream;
import java.io.IOException;

public final class SaveLoader {

	protected static void readState(ScrollMenu menu, DataInputStream stream)
			throws IOException {
		byte count = stream.readByte();
		for (int idx = 0; idx < count; idx++) {
			byte type = stream.readByte();

			// unused byte
			stream.readByte();

			Element item = null;
				switch (type) {
				case 1:
					menu.setTitle(Strings.getString(stream.readInt()));
					break;
				case 2:
					menu.commandValue = stream.readInt();
					menu.commandId = stream.readInt();
					menu.commandParam = stream.readInt();
					break;
				case 3:
					menu.altValue = stream.readInt();
					menu.altCommandId = stream.readInt();
					menu.altCommandParam = stream.readInt();
					break;
				case 101: {
					int xl0 = stream.readInt();
					int xl1 = stream.readInt();
					int xl2 = stream.readInt();
					item = new Button(xl0, xl1, xl2);
					break;
				}
				case 104: {
					int xl0 = stream.readInt();
					byte xl1 = (byte) stream.readInt();
					byte xl2 = (byte) stream.readInt();
					byte xl3 = (byte) stream.readInt();
					item = new GroupSwitch(xl0, xl1, xl2, xl3);
					break;
				}
				case 105: {
					short xs0 = (short) stream.readInt();
					short xs1 = (short) stream.readInt();
					item = new TileSprite(xs0, xs1);
					break;
				}
				case 106: {
					int xl0 = stream.readInt();
					short xs1 = (short) stream.readInt();
					short xs2 = (short) stream.readInt();
					short xs3 = (short) stream.readInt();
					item = new MessagePanel(xl0, xs1, xs2, xs3);
					break;
				}
				case 107: {
					int xl0 = stream.readInt();
					int xl1 = stream.readInt();
					int xl2 = stream.readInt();
					item = new BoundedText(xl0, xl1, xl2);
					break;
				}
				case 108: {
					byte xb0 = (byte) stream.readInt();
					int xl1 = stream.readInt();
					int xl2 = stream.readInt();
					int xl3 = stream.readInt();
					int xl4 = stream.readInt();
					int xl5 = stream.readInt();
					item = new Slider(xb0, xl1, xl2, xl3, xl4, xl5);
					break;
				}
				case 109: {
					byte xb0 = (byte) stream.readInt();
					byte xb1 = (byte) stream.readInt();
					item = new ScaledAttribute(xb0, xb1);
					break;
				}
				case 110: {
					int xl0 = stream.readInt();
					byte xb1 = (byte) stream.readInt();
					byte xb2 = (byte) stream.readInt();
					item = new TextLabel(xl0, xb1, xb2);
					break;
				}
				default:
					break;
				}
			if (item != null) {
				menu.addItem(item);
			}
		}
	}
}
