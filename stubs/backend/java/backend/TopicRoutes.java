// Part of the backend stand-in (see BackendServer): the paths of the topic feed, post detail and articles (jobs T, A).
package backend;

class TopicRoutes {
    TopicRoutes(BackendServer server) {
    }
}
