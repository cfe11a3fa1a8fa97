// Part of the backend stand-in (see BackendServer): the paths of user zones, social lists, the Mine tab, profile and settings (jobs Z, U).
package backend;

class ZoneRoutes {
    ZoneRoutes(BackendServer server) {
    }
}
