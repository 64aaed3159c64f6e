/*
 * Stand-in for the inspection server's chat service (PDAChatService.asmx), part of standin.InspectServer.
 */
package standin;

import java.util.Map;

public class InspectChatService {
	private final InspectServer server;

	public InspectChatService(InspectServer server) {
		this.server = server;
	}

	/** PAYLOAD of a PDAChatService.asmx call (JSON or INT text); null for an unknown method. user: the checked header's user, or null. */
	public String handle(String method, Map<String, String> q, InspectServer.User user) {
		return null;
	}

	/** The user ids of a chat group's members (a SaveMsg of code 401 goes to each of them). */
	public synchronized java.util.List<Integer> groupMembers(int groupId) {
		return new java.util.ArrayList<Integer>();
	}
}
