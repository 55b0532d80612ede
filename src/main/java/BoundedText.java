public final class BoundedText extends TextLabel {

   // key help: the names of the keys of one group, then the text of what they do
   public BoundedText(int keyGroup, int textId, int alignment) {
      super(BitmaskScheduler.formatEntry(keyGroup, textId), alignment);
   }
}
