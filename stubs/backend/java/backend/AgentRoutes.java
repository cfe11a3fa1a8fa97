// Part of the backend stand-in (see BackendServer): the paths of the spokesman programme and reception assistants (jobs D, X).
package backend;

class AgentRoutes {
    AgentRoutes(BackendServer server) {
    }
}
