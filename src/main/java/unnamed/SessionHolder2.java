/*
 * Session owner that builds its own SessionRecord at construction, pointing back to this holder
 * with status Unknown; session and state start null.
 */
package unnamed;

public final class SessionHolder2 implements SessionOwner {
	public SessionHandle session;
	public boolean flagged;
	public SessionState state;
	public final SessionRecord sessionRecord;

	public SessionHolder2() {
		SessionRecord rec = new SessionRecord();
		rec.owner = this;
		rec.status = SessionStatus.Unknown;
		sessionRecord = rec;
	}
}
