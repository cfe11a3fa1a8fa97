// Part of the backend stand-in (see BackendServer): the paths of conversations and one-to-one chat (jobs M).
package backend;

class ChatRoutes {
    ChatRoutes(BackendServer server) {
    }
}
