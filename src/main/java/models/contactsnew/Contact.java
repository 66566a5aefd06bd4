package models.contactsnew;

import models.timelinenew.Entities;

/**
 * A contact of the user. Same payload as a ticket's entity (idSource, name, avatars, description,
 * type, tags), so it reuses Entities.TicketEntity.
 */
public class Contact extends Entities.TicketEntity {

	public Contact() {
		new Entities().super();
	}
}
