-- Addition to the XMPP server (Debian's prosody, whose packages serve no XEP-0013): XEP-0013 fetch and purge of the messages mod_offline keeps: task/ConnectTask takes them before its presence.
local st = require "util.stanza";
local xmlns = "http://jabber.org/protocol/offline";
local store = module:open_store("offline", "archive");

module:hook("iq/self/"..xmlns..":offline", function(event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	if query:get_child("fetch") then
		for id, msg in store:find(origin.username) or function() end do
			msg = st.clone(msg);
			msg.attr.to = origin.full_jid;
			origin.send(msg:tag("offline", { xmlns = xmlns }):tag("item", { node = id }):up():up());
		end
	end
	if query:get_child("purge") then
		store:delete(origin.username);
	end
	origin.send(st.reply(stanza));
	return true;
end);
