package models.timelinenew;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Root of a timeline response: the tickets, the per-network paging cursors, the errors and the
 * gaps. Parser fills it field by field; errors start empty so callers can always ask for size.
 */
public class Body implements Serializable {

	List<Ticket> response;
	Paging paging;
	List<Error> errors = new ArrayList<Error>();
	Gaps gaps;

	public Body() {
	}

	public List<Ticket> getResponse() {
		return response;
	}

	public void setResponse(List<Ticket> response) {
		this.response = response;
	}

	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	public List<Error> getErrors() {
		return errors;
	}

	public void setErrors(List<Error> errors) {
		this.errors = errors;
	}

	public Gaps getGaps() {
		return gaps;
	}

	public void setGaps(Gaps gaps) {
		this.gaps = gaps;
	}
}
