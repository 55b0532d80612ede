import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class MoreGames {
   private static MoreGamesMenu instance = null;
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
            if(!games.loadGames()) {
               games.selected = -1;
               return;
            }

            games.title = games.fetchProperty("moregames.name");
            if(games.title == null) {
               games.title = Strings.getString(138);
            }

            games.label = Random.getProperty(games.fetchProperty("moregames.url.jad.key"));
            if(games.label == null) {
               games.label = games.fetchProperty("moregames.url");
            }

            if(games.label != null) {
               if(MoreGamesMenu.isHttpUrl(games.label) || !games.loaded) {
                  games.selected = 0;
               }

               return;
            }

            int gameNumber;
            int unlinkedCount;
            if(games.fetchProperty("moregames.hook.images.and.link") != null && games.fetchProperty("moregames.hook.images.and.link").equals("true")) {
               games.loaded = true;
            }

            gameNumber = 0;

            for(unlinkedCount = 0; games.lookupProperty("moregames.game." + ++gameNumber + ".name") != null; ++games.operatorSlot) {
               if(games.loaded && !MoreGamesMenu.isHttpUrl(games.lookupProperty("moregames.game." + gameNumber + ".link"))) {
                  ++unlinkedCount;
               }
            }

            if(unlinkedCount == games.operatorSlot && games.loaded) {
               games.operatorSlot = 0;
               return;
            }

            if(games.fetchProperty("moregames.operator.name") != null) {
               ++games.operatorSlot;
            }

            String value;
            if(games.fetchProperty("moregames.operator.link.jad.key") != null && (value = games.fetchProperty(games.fetchProperty("moregames.operator.link.jad.key"))) != null) {
               games.props.put("moregames.operator.link", value);
            }

            if(games.fetchProperty("moregames.text.visit") != null) {
               games.buffer = games.fetchProperty("moregames.text.visit");
            }

            if(games.fetchProperty("moregames.text.back") != null) {
               games.pendingKey = games.fetchProperty("moregames.text.back");
            }

            if(games.fetchProperty("moregames.device.platformrequest") != null) {
               games.browserAvailable = games.fetchProperty("moregames.device.platformrequest").equals("true");
            }

            if(games.fetchProperty("moregames.text.exitapp") != null) {
               games.exiting = true;
            }

            if(games.loaded) {
               while(games.getLinkUrl(games.currentIndex) == null) {
                  ++games.currentIndex;
               }
            }

            if((value = games.fetchProperty("moregames.color.game.bg")) != null) {
               games.softkeyWidths[0] = Integer.parseInt(value, 16);
            } else {
               games.softkeyWidths[0] = 0;
            }

            if((value = games.fetchProperty("moregames.color.game.desc")) != null) {
               games.softkeyWidths[1] = Integer.parseInt(value, 16);
            } else {
               games.softkeyWidths[1] = 16777215;
            }

            if((value = games.fetchProperty("moregames.color.operator.bg")) != null) {
               games.softkeyWidths[2] = Integer.parseInt(value, 16);
            } else {
               games.softkeyWidths[2] = 0;
            }

            if((value = games.fetchProperty("moregames.color.operator.desc")) != null) {
               games.softkeyWidths[3] = Integer.parseInt(value, 16);
            } else {
               games.softkeyWidths[3] = 16777215;
            }

            if((value = games.fetchProperty("moregames.color.na.bg")) != null) {
               games.softkeyWidths[4] = Integer.parseInt(value, 16);
            } else {
               games.softkeyWidths[4] = 0;
            }

            if((value = games.fetchProperty("moregames.color.na.desc")) != null) {
               games.softkeyWidths[5] = Integer.parseInt(value, 16);
            } else {
               games.softkeyWidths[5] = 16777215;
            }

            games.selected = 2;
         }
      } catch (Throwable e) {
      }

   }

   public static void handleCommand(ScrollMenu view) {
      if(instance != null) {
         MoreGamesMenu games = instance;
         ScrollMenu menu = view;
         MoreGamesMenu current = games;
         if(view != null && games.selected != -1) {
            if(games.label != null || games.operatorSlot != 0) {
               switch(menu.resourceId) {
               case 7:
                  int position = menu.getItemCount();
                  if(position > 0) {
                     position = 2;
                  }

                  if(current.selected == 0) {
                     menu.insertItem(new ShopItem(current.title, 24577), position);
                  } else {
                     menu.insertItem(new ShopItem(current.title, 24578), position);
                  }
               default:
               }
            }
         }
      }
   }

   public static void handleKey(int part, int keyCode) {
      if(instance != null) {
         MoreGamesMenu games = instance;
         int action = part;
         MoreGamesMenu current = games;
         boolean handled;
         switch(action) {
         case 1:
            if(current.label != null && current.label.length() != 0) {
               UrlLauncher.openUrl(current.label);
            }

            handled = false;
            break;
         default:
            current.layoutSoftkeys();
            handled = true;
            break;
         }

         pending = handled;
      }
   }

   public static void update() {
      if(instance != null) {
         MoreGamesMenu games = instance;
         if(games.lines == null || games.scrollLimit > 0) {
            games.scrollLimit -= 70;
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
         Graphics screen = g;
         MoreGamesMenu current = games;
         Draw.resetClip(g);
         Draw.fillBackground(screen, current.softkeyWidths[0]);
         screen.setColor(current.softkeyWidths[1]);
         if(!current.fullScreen) {
            if(current.lookupProperty("moregames.operator.name") != null && current.currentIndex == current.operatorSlot) {
               if(current.browserAvailable) {
                  Draw.fillBackground(screen, current.softkeyWidths[2]);
                  screen.setColor(current.softkeyWidths[3]);
               } else {
                  Draw.fillBackground(screen, current.softkeyWidths[4]);
                  screen.setColor(current.softkeyWidths[5]);
               }

               if(current.gameIcon != null) {
                  screen.drawImage(current.gameIcon, Draw.screenWidth, Draw.screenHeight - current.iconHeight, 40);
               }
            } else if(current.gameIcon != null) {
               screen.drawImage(current.gameIcon, Draw.screenWidth >> 1, 5, 17);
            }
         }

         // scrolling description text, wrapping around after two empty lines
         if(current.lines != null && current.lines.length > 0) {
            int lineHeight = Draw.fontHeight(1);
            int slots = current.lines.length + 2;
            int lineY = current.menuY - current.scrollOffset % lineHeight;
            int line = current.scrollOffset / lineHeight % slots;
            screen.setClip(current.menuX, current.menuY, current.menuWidth, current.menuHeight);
            screen.setFont(Draw.getFont(1));

            for(int row = 0; row < slots; ++row) {
               if(line < current.lines.length) {
                  Draw.drawText(screen, Draw.screenWidth >> 1, lineY, current.lines[line], 1, 17, 0, current.softkeyWidths[1], 0);
               }

               lineY += lineHeight;
               if(++line >= slots) {
                  line = 0;
               }
            }
         }

         MoreGamesMenu softkeys = games;
         boolean showVisit = false;
         if(softkeys.lookupProperty("moregames.game." + softkeys.currentIndex + ".link") != null) {
            showVisit = true;
         }

         if(softkeys.lookupProperty("moregames.operator.link") != null && softkeys.currentIndex == softkeys.operatorSlot) {
            showVisit = softkeys.browserAvailable;
         }

         if(softkeys.fullScreen && !softkeys.browserAvailable) {
            showVisit = false;
         }

         int gameCount = softkeys.operatorSlot;
         if(softkeys.loaded) {
            gameCount = 0;

            for(int slot = 0; slot <= softkeys.operatorSlot; ++slot) {
               if(softkeys.getLinkUrl(slot) != null) {
                  ++gameCount;
               }
            }
         }

         if(softkeys.softkeyIcons != null && gameCount > 1 && softkeys.operatorSlot > 1 && !softkeys.fullScreen) {
            screen.setClip(0, 0, softkeys.iconWidth, Draw.screenHeight);
            screen.drawImage(softkeys.softkeyIcons, -(5 * softkeys.iconWidth), (Draw.screenHeight >> 1) - (softkeys.iconHeight >> 1), 20);
            screen.setClip(Draw.screenWidth - softkeys.iconWidth, 0, softkeys.iconWidth, Draw.screenHeight);
            screen.drawImage(softkeys.softkeyIcons, Draw.screenWidth - softkeys.iconWidth - 4 * softkeys.iconWidth, (Draw.screenHeight >> 1) - (softkeys.iconHeight >> 1), 20);
         }

         if(showVisit && softkeys.softkeyIcons != null) {
            screen.setClip(0, Draw.screenHeight - softkeys.iconHeight, softkeys.iconWidth, softkeys.iconHeight);
            screen.drawImage(softkeys.softkeyIcons, 0 * softkeys.iconWidth, Draw.screenHeight - softkeys.iconHeight, 20);
         } else if(showVisit && softkeys.softkeyIcons == null && softkeys.buffer != null) {
            screen.setClip(0, Draw.screenHeight - softkeys.iconHeight, Draw.screenWidth, softkeys.iconHeight);
            screen.drawString(softkeys.buffer, 0, Draw.screenHeight, 36);
         }

         if(softkeys.softkeyIcons != null) {
            screen.setClip(Draw.screenWidth - softkeys.iconWidth, Draw.screenHeight - softkeys.iconHeight, softkeys.iconWidth, softkeys.iconHeight);
            screen.drawImage(softkeys.softkeyIcons, Draw.screenWidth - softkeys.iconWidth - 1 * softkeys.iconWidth, Draw.screenHeight - softkeys.iconHeight, 20);
         } else if(softkeys.softkeyIcons == null && softkeys.pendingKey != null) {
            screen.setClip(0, Draw.screenHeight - softkeys.iconHeight, Draw.screenWidth, softkeys.iconHeight);
            screen.drawString(softkeys.pendingKey, Draw.screenWidth, Draw.screenHeight, 40);
         }

      }
   }

   public static boolean handleEvent(int part, boolean param) {
      if(instance == null) {
         return false;
      } else {
         MoreGamesMenu games = instance;
         int action = part;
         MoreGamesMenu current = games;
         boolean handled;
         if(current.fullScreen) {
            switch(action) {
            case 7:
               if(current.browserAvailable) {
                  current.openLink(current.currentIndex);
                  handled = true;
                  break;
               }

               handled = false;
               break;
            case 8: {
               MoreGamesMenu closing = current;
               closing.menuHeight = 0;
               current.menuWidth = 0;
               current.menuY = 0;
               current.menuX = 0;
               closing.lines = null;
               closing.fullScreen = false;
               current.layoutSoftkeys();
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
               if(current.loaded) {
                  while(current.getLinkUrl(--current.currentIndex) == null) {
                     if(current.currentIndex < 0) {
                        current.currentIndex = current.operatorSlot + 1;
                     }
                  }
               } else if(current.currentIndex > 1) {
                  --current.currentIndex;
               } else {
                  current.currentIndex = current.operatorSlot;
               }

               current.layoutSoftkeys();
               handled = true;
               break;
            case 4:
               if(current.loaded) {
                  while(current.getLinkUrl(++current.currentIndex) == null) {
                     if(current.currentIndex > current.operatorSlot) {
                        current.currentIndex = 0;
                     }
                  }
               } else if(current.currentIndex < current.operatorSlot) {
                  ++current.currentIndex;
               } else {
                  current.currentIndex = 1;
               }

               current.layoutSoftkeys();
               handled = true;
               break;
            case 7:
               if(current.operatorSlot > 0) {
                  if(current.lookupProperty("moregames.operator.name") != null && current.operatorSlot == 1) {
                     if(!current.browserAvailable) {
                        handled = true;
                        break;
                     }

                     if(current.exiting) {
                        current.initFromText(current.lookupProperty("moregames.text.exitapp"));
                     } else {
                        current.openLink(current.currentIndex);
                     }
                  } else if(current.browserAvailable) {
                     if(current.exiting) {
                        current.initFromText(current.lookupProperty("moregames.text.exitapp"));
                     } else {
                        current.openLink(current.currentIndex);
                     }
                  } else {
                     if(current.lookupProperty("moregames.operator.name") != null && current.operatorSlot == current.currentIndex) {
                        handled = true;
                        break;
                     }

                     current.initFromText(current.lookupProperty("moregames.text.nobrowser"));
                  }
               }

               handled = true;
               break;
            case 8:
               if(instance != null) {
                  MoreGamesMenu menu;
                  (menu = instance).gameIcon = null;
                  menu.softkeyIcons = null;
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
         if(!handled && instance != null && part == 8 && pending) {
            pending = false;
            result = true;
         }

         return result;
      }
   }
}
