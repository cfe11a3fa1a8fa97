// Part of the backend stand-in (see BackendServer): the paths of groups (jobs G).
package backend;

class GroupRoutes {
    GroupRoutes(BackendServer server) {
    }
}
