/*
 * Wraps a single MoreGamesMenu, created by name in init, behind static entry points that all do
 * nothing while no instance exists. init reads properties to choose either a single URL entry or a
 * numbered list of games plus an optional operator slot, and sets the colors and the mode flag
 * selected (-1 for none, 0 for a single http-style URL, 2 for the list). handleCommand adds the
 * entry to menu 7. handleKey and handleEvent change the selected slot, open links or show text,
 * and set pending. update scrolls the description text and paint draws the current slot with its
 * softkeys.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class MoreGames {
   private static MoreGamesMenu instance = null;
   /**
    * Set by handleKey and cleared by action 8 in handleEvent; isPending reports it only while an
    * instance exists.
    */
   private static boolean pending = false;

   public static boolean isPending() {
      return instance != null?pending:false;
   }

   public static void init() {
      try {
         // the menu class is instantiated by its name
         if((instance = (MoreGamesMenu)Class.forName("MoreGamesMenu").newInstance()) != null) {
            MoreGamesMenu games = instance;
            games.props = new Hashtable();
            // Without loaded games, selected -1 makes handleCommand add nothing.
            if(!games.loadGames()) {
               games.selected = -1;
               return;
            }

            games.title = games.fetchProperty("moregames.name");
            if(games.title == null) {
               games.title = Strings.getString(138);
            }

            // The key read from moregames.url.jad.key names the property that holds the URL;
            // moregames.url is the fallback.
            games.url = Random.getProperty(games.fetchProperty("moregames.url.jad.key"));
            if(games.url == null) {
               games.url = games.fetchProperty("moregames.url");
            }

            // A URL skips the game list entirely. selected becomes 0 only if the URL passes
            // isHttpUrl or linkedOnly is false, and is otherwise left as it was.
            if(games.url != null) {
               if(MoreGamesMenu.isHttpUrl(games.url) || !games.linkedOnly) {
                  games.selected = 0;
               }

               return;
            }

            int gameNumber;
            int unlinkedCount;
            if(games.fetchProperty("moregames.hook.images.and.link") != null && games.fetchProperty("moregames.hook.images.and.link").equals("true")) {
               games.linkedOnly = true;
            }

            gameNumber = 0;

            // Counts games numbered from 1 for as long as a name property exists, adding one to
            // operatorSlot for each. E.g. names 1 to 3 add 3, so slots 1 to 3 are games.
            for(unlinkedCount = 0; games.lookupProperty("moregames.game." + ++gameNumber + ".name") != null; ++games.operatorSlot) {
               if(games.linkedOnly && !MoreGamesMenu.isHttpUrl(games.lookupProperty("moregames.game." + gameNumber + ".link"))) {
                  ++unlinkedCount;
               }
            }

            // In linked-only mode, a list where no game has an http link is dropped by resetting
            // operatorSlot to 0.
            if(unlinkedCount == games.operatorSlot && games.linkedOnly) {
               games.operatorSlot = 0;
               return;
            }

            // An operator entry takes the slot after the last game, so operatorSlot is always the
            // highest index: 4 with three games.
            if(games.fetchProperty("moregames.operator.name") != null) {
               ++games.operatorSlot;
            }

            String value;
            // Resolves the operator link through the property named by its jad key and stores it
            // under moregames.operator.link.
            if(games.fetchProperty("moregames.operator.link.jad.key") != null && (value = games.fetchProperty(games.fetchProperty("moregames.operator.link.jad.key"))) != null) {
               games.props.put("moregames.operator.link", value);
            }

            if(games.fetchProperty("moregames.text.visit") != null) {
               games.visitText = games.fetchProperty("moregames.text.visit");
            }

            if(games.fetchProperty("moregames.text.back") != null) {
               games.backText = games.fetchProperty("moregames.text.back");
            }

            if(games.fetchProperty("moregames.device.platformrequest") != null) {
               games.browserAvailable = games.fetchProperty("moregames.device.platformrequest").equals("true");
            }

            if(games.fetchProperty("moregames.text.exitapp") != null) {
               // Only the presence of an exit text is checked; its value is read when shown.
               games.exiting = true;
            }

            if(games.linkedOnly) {
               // Linked-only mode starts on the first slot that has a link URL.
               while(games.getLinkUrl(games.currentIndex) == null) {
                  ++games.currentIndex;
               }
            }

            // Colors are hex strings. Indexes 0 and 1 are game background and text, 2 and 3
            // operator, 4 and 5 operator without a browser; the defaults are black background and
            // white (16777215) text. A malformed value throws, and the catch ends init there.
            if((value = games.fetchProperty("moregames.color.game.bg")) != null) {
               games.colors[0] = Integer.parseInt(value, 16);
            } else {
               games.colors[0] = 0;
            }

            if((value = games.fetchProperty("moregames.color.game.desc")) != null) {
               games.colors[1] = Integer.parseInt(value, 16);
            } else {
               games.colors[1] = 16777215;
            }

            if((value = games.fetchProperty("moregames.color.operator.bg")) != null) {
               games.colors[2] = Integer.parseInt(value, 16);
            } else {
               games.colors[2] = 0;
            }

            if((value = games.fetchProperty("moregames.color.operator.desc")) != null) {
               games.colors[3] = Integer.parseInt(value, 16);
            } else {
               games.colors[3] = 16777215;
            }

            if((value = games.fetchProperty("moregames.color.na.bg")) != null) {
               games.colors[4] = Integer.parseInt(value, 16);
            } else {
               games.colors[4] = 0;
            }

            if((value = games.fetchProperty("moregames.color.na.desc")) != null) {
               games.colors[5] = Integer.parseInt(value, 16);
            } else {
               games.colors[5] = 16777215;
            }

            // Reaching the end marks list mode.
            games.selected = 2;
         }
      } catch (Throwable e) {
      }

   }

   public static void handleCommand(ScrollMenu menu) {
      if(instance != null) {
         MoreGamesMenu games = instance;
         if(menu != null && games.selected != -1) {
            if(games.url != null || games.operatorSlot != 0) {
               switch(menu.resourceId) {
               case 7:
                  // The entry goes first in an empty menu, otherwise at index 2. Its item id is
                  // 24577 in single-URL mode and 24578 in list mode.
                  int position = menu.getItemCount();
                  if(position > 0) {
                     position = 2;
                  }

                  if(games.selected == 0) {
                     menu.insertItem(new ShopItem(games.title, 24577), position);
                  } else {
                     menu.insertItem(new ShopItem(games.title, 24578), position);
                  }
               default:
               }
            }
         }
      }
   }

   public static void handleKey(int action, int param) {
      if(instance != null) {
         MoreGamesMenu games = instance;
         boolean handled;
         switch(action) {
         case 1:
            // Action 1 opens the single URL when it is non-empty and clears pending; any other
            // action re-lays out the softkeys and sets pending.
            if(games.url != null && games.url.length() != 0) {
               UrlLauncher.openUrl(games.url);
            }

            handled = false;
            break;
         default:
            games.layoutSoftkeys();
            handled = true;
            break;
         }

         pending = handled;
      }
   }

   public static void update() {
      if(instance != null) {
         MoreGamesMenu games = instance;
         // While scrollDelay is positive each call subtracts 70, so 700 waits ten calls. After
         // that the text scrolls one pixel per call, but only if it is taller than the menu area.
         if(games.lines == null || games.scrollDelay > 0) {
            games.scrollDelay -= 70;
         } else if(games.lines.length * Draw.fontHeight(1) > games.menuHeight) {
            ++games.scrollOffset;
         }
      }
   }

   public static void reset() {
      if(instance != null) {
         instance.layoutSoftkeys();
      }
   }

   public static void paint(Graphics g) {
      if(instance != null) {
         MoreGamesMenu games = instance;
         Draw.resetClip(g);
         Draw.fillBackground(g, games.colors[0]);
         g.setColor(games.colors[1]);
         if(!games.fullScreen) {
            // The operator slot gets its own colors, which depend on whether a browser is
            // available, and a bottom-right icon; other slots center the icon at the top.
            if(games.lookupProperty("moregames.operator.name") != null && games.currentIndex == games.operatorSlot) {
               if(games.browserAvailable) {
                  Draw.fillBackground(g, games.colors[2]);
                  g.setColor(games.colors[3]);
               } else {
                  Draw.fillBackground(g, games.colors[4]);
                  g.setColor(games.colors[5]);
               }

               if(games.gameIcon != null) {
                  g.drawImage(games.gameIcon, Draw.screenWidth, Draw.screenHeight - games.iconHeight, 40);
               }
            } else if(games.gameIcon != null) {
               g.drawImage(games.gameIcon, Draw.screenWidth >> 1, 5, 17);
            }
         }

         // scrolling description text, wrapping around after two empty lines
         if(games.lines != null && games.lines.length > 0) {
            int lineHeight = Draw.fontHeight(1);
            int slots = games.lines.length + 2;
            int lineY = games.menuY - games.scrollOffset % lineHeight;
            int line = games.scrollOffset / lineHeight % slots;
            g.setClip(games.menuX, games.menuY, games.menuWidth, games.menuHeight);
            g.setFont(Draw.getFont(1));

            for(int row = 0; row < slots; ++row) {
               if(line < games.lines.length) {
                  Draw.drawText(g, Draw.screenWidth >> 1, lineY, games.lines[line], 1, 17, 0, games.colors[1], 0);
               }

               lineY += lineHeight;
               if(++line >= slots) {
                  line = 0;
               }
            }
         }

         boolean showVisit = false;
         // Visit appears for a game with a link, for the operator slot only with a browser, and
         // never in full-screen text without a browser.
         if(games.lookupProperty("moregames.game." + games.currentIndex + ".link") != null) {
            showVisit = true;
         }

         if(games.lookupProperty("moregames.operator.link") != null && games.currentIndex == games.operatorSlot) {
            showVisit = games.browserAvailable;
         }

         if(games.fullScreen && !games.browserAvailable) {
            showVisit = false;
         }

         // Counts navigable slots: every slot normally, only slots 0 to operatorSlot with a link
         // URL in linked-only mode.
         int gameCount = games.operatorSlot;
         if(games.linkedOnly) {
            gameCount = 0;

            for(int slot = 0; slot <= games.operatorSlot; ++slot) {
               if(games.getLinkUrl(slot) != null) {
                  ++gameCount;
               }
            }
         }

         // softkeyIcons is a strip of iconWidth cells, and each clip shows one cell: cell 5 as the
         // left arrow, 4 as the right arrow, 0 as visit and 1 as back. Anchor 20 is top-left, 36
         // bottom-left and 40 bottom-right.
         if(games.softkeyIcons != null && gameCount > 1 && games.operatorSlot > 1 && !games.fullScreen) {
            g.setClip(0, 0, games.iconWidth, Draw.screenHeight);
            g.drawImage(games.softkeyIcons, -(5 * games.iconWidth), (Draw.screenHeight >> 1) - (games.iconHeight >> 1), 20);
            g.setClip(Draw.screenWidth - games.iconWidth, 0, games.iconWidth, Draw.screenHeight);
            g.drawImage(games.softkeyIcons, Draw.screenWidth - games.iconWidth - 4 * games.iconWidth, (Draw.screenHeight >> 1) - (games.iconHeight >> 1), 20);
         }

         if(showVisit && games.softkeyIcons != null) {
            g.setClip(0, Draw.screenHeight - games.iconHeight, games.iconWidth, games.iconHeight);
            g.drawImage(games.softkeyIcons, 0 * games.iconWidth, Draw.screenHeight - games.iconHeight, 20);
         } else if(showVisit && games.softkeyIcons == null && games.visitText != null) {
            g.setClip(0, Draw.screenHeight - games.iconHeight, Draw.screenWidth, games.iconHeight);
            g.drawString(games.visitText, 0, Draw.screenHeight, 36);
         }

         if(games.softkeyIcons != null) {
            g.setClip(Draw.screenWidth - games.iconWidth, Draw.screenHeight - games.iconHeight, games.iconWidth, games.iconHeight);
            g.drawImage(games.softkeyIcons, Draw.screenWidth - games.iconWidth - 1 * games.iconWidth, Draw.screenHeight - games.iconHeight, 20);
         } else if(games.softkeyIcons == null && games.backText != null) {
            g.setClip(0, Draw.screenHeight - games.iconHeight, Draw.screenWidth, games.iconHeight);
            g.drawString(games.backText, Draw.screenWidth, Draw.screenHeight, 40);
         }

      }
   }

   public static boolean handleEvent(int action, boolean param) {
      if(instance == null) {
         return false;
      } else {
         MoreGamesMenu games = instance;
         boolean handled;
         // In full-screen text, 7 opens the current link when a browser exists, and 8 clears the
         // text area and returns to the list.
         if(games.fullScreen) {
            switch(action) {
            case 7:
               if(games.browserAvailable) {
                  games.openLink(games.currentIndex);
                  handled = true;
                  break;
               }

               handled = false;
               break;
            case 8: {
               games.menuHeight = 0;
               games.menuWidth = 0;
               games.menuY = 0;
               games.menuX = 0;
               games.lines = null;
               games.fullScreen = false;
               games.layoutSoftkeys();
               handled = true;
               break;
            }
            default:
               handled = false;
               break;
            }
         } else {
            switch(action) {
            case 3:
               // In linked-only mode the index steps back past slots without a link; going below 0
               // wraps to operatorSlot + 1 so the next decrement lands on operatorSlot. Otherwise
               // slot 1 wraps to operatorSlot.
               if(games.linkedOnly) {
                  while(games.getLinkUrl(--games.currentIndex) == null) {
                     if(games.currentIndex < 0) {
                        games.currentIndex = games.operatorSlot + 1;
                     }
                  }
               } else if(games.currentIndex > 1) {
                  --games.currentIndex;
               } else {
                  games.currentIndex = games.operatorSlot;
               }

               games.layoutSoftkeys();
               handled = true;
               break;
            case 4:
               // Forward stepping mirrors this: in linked-only mode, passing operatorSlot wraps to
               // 0 so the next increment gives 1; otherwise operatorSlot wraps to 1.
               if(games.linkedOnly) {
                  while(games.getLinkUrl(++games.currentIndex) == null) {
                     if(games.currentIndex > games.operatorSlot) {
                        games.currentIndex = 0;
                     }
                  }
               } else if(games.currentIndex < games.operatorSlot) {
                  ++games.currentIndex;
               } else {
                  games.currentIndex = 1;
               }

               games.layoutSoftkeys();
               handled = true;
               break;
            case 7:
               // Select needs at least one slot. With a browser it shows the exit text if one is
               // set, otherwise it opens the current link. Without a browser the operator slot
               // does nothing and other slots show the no-browser text.
               if(games.operatorSlot > 0) {
                  if(games.lookupProperty("moregames.operator.name") != null && games.operatorSlot == 1) {
                     if(!games.browserAvailable) {
                        handled = true;
                        break;
                     }

                     if(games.exiting) {
                        games.initFromText(games.lookupProperty("moregames.text.exitapp"));
                     } else {
                        games.openLink(games.currentIndex);
                     }
                  } else if(games.browserAvailable) {
                     if(games.exiting) {
                        games.initFromText(games.lookupProperty("moregames.text.exitapp"));
                     } else {
                        games.openLink(games.currentIndex);
                     }
                  } else {
                     if(games.lookupProperty("moregames.operator.name") != null && games.operatorSlot == games.currentIndex) {
                        handled = true;
                        break;
                     }

                     games.initFromText(games.lookupProperty("moregames.text.nobrowser"));
                  }
               }

               handled = true;
               break;
            case 8:
               // Leaving the screen releases both images and clears pending.
               if(instance != null) {
                  instance.gameIcon = null;
                  instance.softkeyIcons = null;
               }

               pending = false;
               handled = true;
               break;
            default:
               handled = false;
               break;
            }
         }

         boolean result = handled;
         if(!handled && instance != null && action == 8 && pending) {
            pending = false;
            result = true;
         }

         return result;
      }
   }
}
