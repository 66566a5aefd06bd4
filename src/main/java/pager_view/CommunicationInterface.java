package pager_view;

import models.timelinenew.Ticket;

/**
 * Implemented by the pager's activity: a page tells it which ticket became visible, so the menu
 * can follow it.
 */
public interface CommunicationInterface {
    void onFragmentVisible(Ticket obj);
}
