import java.io.DataInputStream;
import java.io.IOException;

/**
 * Builds a ScrollMenu from a binary stream. The stream holds a count byte, then for each entry a
 * type byte, a skipped byte, and that type's int fields. Types 1 to 3 set the menu's title and its
 * two command triples. Types 101 and up construct elements, which are appended in stream order.
 */
public final class SaveLoader {

	protected static void readState(ScrollMenu menu, DataInputStream stream)
			throws IOException {
		// Read as a signed byte, so a count above 127 comes out negative and no entries are read.
		byte count = stream.readByte();
		for (int idx = 0; idx < count; idx++) {
			byte type = stream.readByte();

			// unused byte
			stream.readByte();

			Element item = null;
				// An unrecognised type reads no payload, so the next entry starts right after its
				// two header bytes.
				switch (type) {
				case 1:
					// The int is a string table index, not the text itself.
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
					int textId = stream.readInt();
					int x = stream.readInt();
					int y = stream.readInt();
					item = new Button(textId, x, y);
					break;
				}
				case 104: {
					int textId = stream.readInt();
					// Every field is stored as a four-byte int, and narrower fields keep only
					// their low bits after the cast.
					byte setting = (byte) stream.readInt();
					byte group = (byte) stream.readInt();
					byte target = (byte) stream.readInt();
					item = new GroupSwitch(textId, setting, group, target);
					break;
				}
				case 105: {
					short sprite = (short) stream.readInt();
					short frame = (short) stream.readInt();
					item = new TileSprite(sprite, frame);
					break;
				}
				case 106: {
					int textId = stream.readInt();
					short iconSprite = (short) stream.readInt();
					short iconFrame = (short) stream.readInt();
					short minWidth = (short) stream.readInt();
					item = new MessagePanel(textId, iconSprite, iconFrame, minWidth);
					break;
				}
				case 107: {
					int keyGroup = stream.readInt();
					int textId = stream.readInt();
					int alignment = stream.readInt();
					item = new BoundedText(keyGroup, textId, alignment);
					break;
				}
				case 108: {
					byte setting = (byte) stream.readInt();
					int min = stream.readInt();
					int max = stream.readInt();
					int step = stream.readInt();
					int stepCount = stream.readInt();
					int labelId = stream.readInt();
					item = new Slider(setting, min, max, step, stepCount, labelId);
					break;
				}
				case 109: {
					byte value = (byte) stream.readInt();
					byte scaleIndex = (byte) stream.readInt();
					item = new ScaledAttribute(value, scaleIndex);
					break;
				}
				case 110: {
					int textId = stream.readInt();
					byte alignment = (byte) stream.readInt();
					byte size = (byte) stream.readInt();
					item = new TextLabel(textId, alignment, size);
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
