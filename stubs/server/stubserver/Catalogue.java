package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Banners, the category tree, likes and the wishlist, the social wall and trending pictures. */
final class Catalogue {

    private final State state;

    Catalogue(State state) {
        this.state = state;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("getBanners", this::getBanners);
        routes.put("getCategories", this::getCategories);
        routes.put("getWishList", this::getWishList);
        routes.put("magazine-like", request -> toggleLike(request, true));
        routes.put("magazine-unLike", request -> toggleLike(request, false));
        routes.put("getSocialWall", this::getSocialWall);
        routes.put("socialwall/like", request -> toggleFeedLike(request, true));
        routes.put("socialwall/unlike", request -> toggleFeedLike(request, false));
        routes.put("getTrending", this::getTrending);
    }

    private JsonObject getBanners(Request request) {
        return Api.ok("Banners", state.list("banners").deepCopy());
    }

    /** The category tree, each picture marked liked or not for the member. */
    private JsonObject getCategories(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        JsonArray tree = state.list("categories").deepCopy();
        markLikes(tree, member.getAsJsonArray("likes"));
        return Api.ok("Categories", tree);
    }

    private static void markLikes(JsonArray categories, JsonArray likes) {
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            if (category.has("images")) {
                for (JsonElement image : category.getAsJsonArray("images")) {
                    JsonObject picture = image.getAsJsonObject();
                    picture.addProperty("liked", Api.contains(likes, Api.text(picture, "id")));
                }
            }
            if (category.has("subcats")) {
                markLikes(category.getAsJsonArray("subcats"), likes);
            }
        }
    }

    /** The member's liked pictures, in the order they were liked. */
    private JsonObject getWishList(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        JsonArray wishes = new JsonArray();
        for (JsonElement id : member.getAsJsonArray("likes")) {
            JsonObject picture = state.magazineImage(id.getAsString());
            if (picture != null) {
                JsonObject wish = picture.deepCopy();
                wish.addProperty("liked", true);
                wishes.add(wish);
            }
        }
        if (wishes.size() == 0) {
            return Api.fail("Your wishlist is empty.");
        }
        return Api.ok("Your wishlist", wishes);
    }

    private JsonObject toggleLike(Request request, boolean like) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        String id = Api.str(request.json, "magazineId");
        if (Api.blank(id)) {
            return Api.fail("Please choose a picture.");
        }
        if (state.magazineImage(id.trim()) == null) {
            return Api.fail("This picture does not exist.");
        }
        JsonArray likes = member.getAsJsonArray("likes");
        int index = Api.indexOf(likes, id.trim());
        if (like) {
            if (index >= 0) {
                return Api.fail("This picture is already in your wishlist.");
            }
            likes.add(id.trim());
            return Api.ok("Added to your wishlist.");
        }
        if (index < 0) {
            return Api.fail("This picture is not in your wishlist.");
        }
        likes.remove(index);
        return Api.ok("Removed from your wishlist.");
    }

    /**
     * The wall's feeds: likes is the feed's own count, userLikes the likes given by members here,
     * likeStatus whether this member likes it.
     */
    private JsonObject getSocialWall(Request request) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        JsonArray feeds = new JsonArray();
        for (JsonElement element : state.list("feeds")) {
            JsonObject feed = element.getAsJsonObject().deepCopy();
            String id = Api.text(feed, "id");
            int userLikes = 0;
            for (JsonObject someone : state.members.values()) {
                if (Api.contains(someone.getAsJsonArray("feedLikes"), id)) {
                    userLikes++;
                }
            }
            feed.addProperty("likeStatus", Api.contains(member.getAsJsonArray("feedLikes"), id));
            feed.addProperty("userLikes", userLikes);
            feeds.add(feed);
        }
        return Api.ok("Social wall", feeds);
    }

    private JsonObject toggleFeedLike(Request request, boolean like) {
        JsonObject member = state.sessionMember(request.json);
        if (member == null) {
            return Api.invalidSession();
        }
        String id = Api.str(request.json, "feedId");
        if (Api.blank(id)) {
            return Api.fail("Please choose a post.");
        }
        if (state.find("feeds", "id", id) == null) {
            return Api.fail("This post does not exist.");
        }
        JsonArray likes = member.getAsJsonArray("feedLikes");
        int index = Api.indexOf(likes, id.trim());
        if (like) {
            if (index >= 0) {
                return Api.fail("You already like this post.");
            }
            likes.add(id.trim());
            return Api.ok("You like this post.");
        }
        if (index < 0) {
            return Api.fail("You do not like this post.");
        }
        likes.remove(index);
        return Api.ok("You no longer like this post.");
    }

    private JsonObject getTrending(Request request) {
        return Api.ok("Trending", state.list("trending").deepCopy());
    }
}
