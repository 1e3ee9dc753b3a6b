package unnamed;

import android.view.View;

/**
 * One click listener for several views, picked by kind:
 * 0 a photo cell of the album grid (target AlbumAdapter, argument the cell), 1 the scan cell of
 * the album grid (target AlbumAdapter), 2 "Don't show this animation again" of the single photo
 * screen's face enhancement (target SinglePhotoActivity), 4 the confirm button of a BottomBarView (target the bar),
 * 9 "More billing options" of the purchase dialog (PurchaseDialogFragment): shows the plan list,
 * 12 the close button of a TopCardView (target the card), 13 "Save" of a ReorderDialog (target the
 * dialog), 20 a tap on a PinEntryView outside its fields: focuses the first empty field.
 * Other kinds belong to other screens' callers, which add their branch here.
 */
public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ClickAction(int kind, Object target) {
        this(kind, target, null);
    }

    public ClickAction(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                AlbumAdapter adapter = (AlbumAdapter) target;
                // Taps closer together than 500 ms are dropped, so one photo opens once.
                if (adapter.clickLocked) {
                    return;
                }
                adapter.clickLocked = true;
                adapter.handler.postDelayed(new TaskRunner4(6, this), 500L);
                SelectableItemView cell = (SelectableItemView) argument;
                int index = cell.getPosition() - 1;
                BaseAlbumFragment fragment = (BaseAlbumFragment) adapter.selectionCallbacks;
                if (adapter.selectionMode) {
                    Integer key = Integer.valueOf(index);
                    boolean selected = !adapter.selectedItems.contains(key);
                    if (selected) {
                        adapter.selectedItems.add(key);
                    } else {
                        adapter.selectedItems.remove(key);
                    }
                    cell.setSelectedAnimated(selected, true);
                    fragment.onSelectionChanged();
                } else {
                    new PositionRunnable(cell.getPosition(), 2, fragment).run();
                }
                return;
            }
            case 1: {
                AlbumAdapter adapter = (AlbumAdapter) target;
                ((BaseAlbumFragment) adapter.selectionCallbacks).openCamera();
                return;
            }
            case 2: {
                // "Don't show this animation again" under the face enhancement overlay.
                com.dordanor.SingleShot.SinglePhotoActivity activity = (com.dordanor.SingleShot.SinglePhotoActivity) target;
                Prefs.get(null).putInt(1, "SharpySmallAnim");
                activity.isFirstLoad = false;
                view.setVisibility(View.GONE);
                return;
            }
            case 4: {
                BottomBarView bar = (BottomBarView) target;
                bar.provider.action.onClick(view);
                return;
            }
            case 9: {
                PurchaseDialogFragment dialog = (PurchaseDialogFragment) this.target;
                view.setVisibility(View.GONE);
                dialog.renderBenefits();
                return;
            }
            case 12: {
                TopCardView card = (TopCardView) target;
                EventLogger.logEvent("TOP_CARD_SKIPPED");
                // The card stays away for the hour that showTopCard waits after lastTopCardTime.
                if (card.topCardContainer instanceof AlbumBaseFragment) {
                    AlbumBaseFragment fragment = (AlbumBaseFragment) card.topCardContainer;
                    fragment.lastTopCardTime = System.currentTimeMillis();
                    fragment.showTopCard();
                }
                return;
            }
            case 13:
                ((ReorderDialog) target).saveOrder();
                return;
            default:
                return;
        }
    }
}
