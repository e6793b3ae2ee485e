/*
 * Stand-in for the app's server (see AppServer): the paths under /app/rest/ that the app posts to,
 * with the accounts, sessions, contacts, vehicles, drivers, trips, notifications and photos they
 * keep in memory. Every reply is computed from what earlier requests stored. JSON names are those
 * of the app's Gson beans in com.bradatro.license.web.api.json; responseTypeClass is the name
 * ResponseProcessor retypes by.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static appserver.AppServer.bool;
import static appserver.AppServer.date;
import static appserver.AppServer.dbl;
import static appserver.AppServer.integer;
import static appserver.AppServer.obj;
import static appserver.AppServer.put;
import static appserver.AppServer.str;

class Api {

    static final String PHOTO = "photo/";
    static final String OK = "1";
    static final String REFUSED = "0";

    /** Paths that identify the caller by the keys in the body; all others need a live session. */
    private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("login/registerMobile",
            "login/new_user_keys", "login/verify_user_keys", "login/open_app_lock",
            "login/update_contact_number", "login/check_active_session"));

    private static final String[] TRIP_TYPES = {"", "Cab", "Bus", "Auto", "Car", "Motorbike", "Biking", "Walking"};

    // TripAction keys of the notifications
    private static final int STARTED = 2, PANIC = 3, OVERSPEEDING = 4, OVERCHARGING = 5, BAD_BEHAVE = 6,
            FINISH_TRIP = 8, ADD_TO_SHARE_LIST = 13, TRIP_LOG = 14, SUBMIT_FEEDBACK = 15;

    static class Reply {
        int status = 200;
        String code;
        String text;
        String type;
        JsonElement obj;
        String session;
    }

    static class Photo {
        byte[] bytes;
        String type;
    }

    static class User {
        String number;
        String firstName, lastName, profileImage;
        String installationKey, installationSecretKey, passKey, smsKey, verificationKey, serverSecretCode;
        JsonObject device;
        String deviceKey, appVersion;
        Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
    }

    static class Contact {
        String number, name, image;
        boolean isDefault, emergency;
        Date updatedOn;
    }

    static class Vehicle {
        String id, registrationNumber, securityCode;
        Integer type;
        Driver current;
        List<Driver> drivers = new ArrayList<Driver>();
    }

    static class Driver {
        String id, fullName, contact, licenseNumber, batchNumber, nickName;
        Date updatedOn;
        List<String> images = new ArrayList<String>();
        Set<Vehicle> vehicles = new HashSet<Vehicle>();
    }

    static class Point {
        double latitude, longitude;
        Date createdOn;
        Long waitTime;
    }

    static class Trip {
        String id, uid, state = "NEW";
        User owner;
        Integer type;
        Vehicle vehicle;
        Driver driver;
        Date createdOn = new Date(), startTime, endTime, feedbackOn;
        List<Point> points = new ArrayList<Point>();
        Map<String, String> subscribers = new LinkedHashMap<String, String>();
        List<Event> events = new ArrayList<Event>();
        boolean overspeeding, overcharging, behaviour;
        Integer rating;
        Double amountPaid;
        String message;
    }

    static class Event {
        String id, title, description;
        int type;
        Date createdOn = new Date();
        Trip trip;
    }

    /** An event as it reached one contact's notification list. */
    static class Notice {
        String id, recipient;
        Event event;
        boolean read;
    }

    private final Random random = new Random();
    private int lastId;
    private String base;
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, User> pendingKeys = new HashMap<String, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Map<String, Vehicle> vehicles = new LinkedHashMap<String, Vehicle>();
    private final Map<String, Driver> drivers = new HashMap<String, Driver>();
    private final Map<String, Driver> vehicleDrivers = new HashMap<String, Driver>();
    private final Map<String, Trip> trips = new LinkedHashMap<String, Trip>();
    private final List<Notice> notices = new ArrayList<Notice>();
    private final Map<String, Photo> photos = new HashMap<String, Photo>();

    Photo photo(String id) {
        return photos.get(id);
    }

    Reply handle(String path, String sessionId, JsonObject in, List<AppServer.Part> parts, String base) {
        this.base = base;
        User me = sessionId == null ? null : sessions.get(sessionId);
        if (me == null && !OPEN.contains(path)) {
            Reply r = refuse("Your session has ended. Please log in again.");
            r.status = 401;
            return r;
        }
        switch (path) {
            case "login/new_user_keys": return newUserKeys(in);
            case "login/registerMobile": return registerMobile(in);
            case "login/verify_user_keys": return verifyUserKeys(in);
            case "login/open_app_lock": return openAppLock(in);
            case "login/update_contact_number": return updateContactNumber(in);
            case "login/check_active_session":
                return me == null ? refuse("No active session") : ok("Session active", null, null);
            case "login/update_user_keys": return updateUserKeys(me, in);
            case "contact/register_device":
                me.deviceKey = str(in, "androidDeviceKey");
                me.appVersion = str(in, "appVersion");
                me.device = obj(in, "deviceInfo");
                return ok("Device registered", null, null);
            case "contact/check_contact_number": return checkContactNumber(in);
            case "contact/list": return friends(me, me.contacts.values(), currentTrip(me));
            case "contact/add": return addContact(me, in);
            case "contact/details": return contactDetails(me, in);
            case "contact/delete":
                return me.contacts.remove(key(str(in, "contactNumber"))) == null
                        ? refuse("Contact not found") : ok("Contact deleted", null, null);
            case "contact/mark_default": return markContact(me, in, true);
            case "contact/mark_emergency_contact": return markContact(me, in, false);
            case "user/view_profile": return ok("Profile", "UserProfileResponseDTO", profile(me));
            case "user/edit_profile":
                me.firstName = str(in, "firstName");
                me.lastName = str(in, "lastName");
                return ok("Profile saved", "UserProfileResponseDTO", profile(me));
            case "user/profile_pic": return profilePicture(me, parts);
            case "photo/upload":
            case "trip/add_reg_image": return uploadImages(me, parts);
            case "trip/search_vehicle": return searchVehicle(in);
            case "trip/scan": return scan(in);
            case "trip/confirm": return confirm(me, in);
            case "trip/vehicle_reg": return registerVehicle(me, in);
            case "trip/driver_profile": return driverProfile(in);
            case "trip/add_to_driver_profile": return updateDriver(in);
            case "trip/driver_feedback": return driverFeedback(in);
            case "trip/start": return startTrip(me, in);
            case "trip/start_personal_trip": return startPersonalTrip(me, in);
            case "trip/ongoing_trip": return ongoingTrip(me, in);
            case "trip/trip_log": return tripLog(me, in);
            case "trip/trip_location": return tripLocation(me, in);
            case "trip/save_locations": return saveLocations(me, in);
            case "trip/finish": return finish(me, in);
            case "trip/report": return report(me, in);
            case "trip/feedback": return feedback(me, in);
            case "trip/list": return tripList(me, in);
            case "trip/subscribers": return subscribers(me, in);
            case "trip/share_trip_with_contact": return shareTrip(me, in, true);
            case "trip/stop_trip_sharing": return shareTrip(me, in, false);
            case "notification/all": return notifications(me, in);
            case "notification/details": return notificationDetails(me, in);
            case "notification/send_panic_alert": return panicAlert(me, in);
            case "notification/all_emergency_contact": return friends(me, emergencyContacts(me), null);
            default:
                Reply r = refuse("Unknown path " + path);
                r.status = 404;
                return r;
        }
    }

    // login/

    private Reply newUserKeys(JsonObject in) {
        String number = str(in, "contactNumber");
        if (blank(number)) {
            return refuse("Contact number is missing");
        }
        User keys = new User();
        keys.number = number;
        keys.installationKey = str(in, "installationKey");
        keys.installationSecretKey = code(16);
        keys.passKey = str(in, "passKey");
        keys.smsKey = str(in, "smsKey");
        keys.verificationKey = code(16);
        pendingKeys.put(key(number), keys);
        // A UserKeyVerificationRequest, which ResponseProcessor has no class for: the app reads the map.
        JsonObject reply = new JsonObject();
        put(reply, "contactNumber", number);
        put(reply, "installationKey", keys.installationKey);
        put(reply, "installationSecretKey", keys.installationSecretKey);
        put(reply, "verificationKey", keys.verificationKey);
        return ok("Keys created", "UserKeyVerificationRequest", reply);
    }

    /** Verifies the number: the keys must be those new_user_keys gave, or the account's own. */
    private Reply registerMobile(JsonObject in) {
        JsonObject keys = obj(in, "userKeyVerificationRequest");
        String number = first(str(keys, "contactNumber"), str(in, "contactNumber"));
        if (blank(number)) {
            return refuse("Contact number is missing");
        }
        User pending = pendingKeys.get(key(number));
        User user = users.get(key(number));
        String verificationKey = str(keys, "verificationKey");
        String smsKey = str(keys, "smsKey");
        if (pending != null) {
            if (!same(pending.verificationKey, verificationKey) || !matches(pending.smsKey, smsKey)) {
                return refuse("Invalid key");
            }
        } else if (user != null && !same(user.verificationKey, verificationKey)) {
            return refuse("Invalid key");
        }
        if (user == null) {
            user = pending != null ? pending : new User();
            users.put(key(number), user);
        } else if (pending != null) {
            user.installationKey = pending.installationKey;
            user.installationSecretKey = pending.installationSecretKey;
            user.passKey = pending.passKey;
        }
        pendingKeys.remove(key(number));
        user.number = number;
        user.installationKey = first(str(keys, "installationKey"), user.installationKey);
        user.installationSecretKey = first(str(keys, "installationSecretKey"), user.installationSecretKey);
        user.passKey = first(str(keys, "passKey"), user.passKey);
        user.smsKey = smsKey;
        user.verificationKey = first(verificationKey, first(user.verificationKey, code(16)));
        user.serverSecretCode = code(16);
        user.firstName = first(str(in, "firstName"), user.firstName);
        user.lastName = first(str(in, "lastName"), user.lastName);
        user.device = obj(in, "deviceDetail");
        return openSession(ok("Your mobile number is verified", "Login", login(user)), user);
    }

    private Reply verifyUserKeys(JsonObject in) {
        User user = users.get(key(str(in, "contactNumber")));
        if (user == null || !keysMatch(user, in)) {
            return refuse("The keys do not match");
        }
        return openSession(ok("Keys verified", "Login", login(user)), user);
    }

    /** Unlocks the app: the stored keys must match, and a pass code sent must be the pass key. */
    private Reply openAppLock(JsonObject in) {
        User user = users.get(key(str(in, "contactNumber")));
        if (user == null || !keysMatch(user, in) || !matches(user.serverSecretCode, str(in, "serverSecretCode"))) {
            return refuse("Unknown device or keys. Please register again.");
        }
        String passCode = first(str(in, "passcode"), str(in, "passKey"));
        if (passCode != null && !passCode.equals(user.passKey)) {
            return refuse("Wrong pass code");
        }
        if (obj(in, "deviceInfo") != null) {
            user.device = obj(in, "deviceInfo");
        }
        return openSession(ok("Welcome back", "Login", login(user)), user);
    }

    private Reply updateContactNumber(JsonObject in) {
        String oldKey = key(str(in, "contactNumber"));
        String number = str(in, "newContactNumber");
        User user = users.get(oldKey);
        if (user == null || !keysMatch(user, in)) {
            return refuse("The keys do not match");
        }
        if (blank(number)) {
            return refuse("New contact number is missing");
        }
        String newKey = key(number);
        if (users.containsKey(newKey) && users.get(newKey) != user) {
            return refuse("An account with this number already exists");
        }
        users.remove(oldKey);
        users.put(newKey, user);
        user.number = number;
        for (Trip trip : trips.values()) {
            if (trip.subscribers.remove(oldKey) != null) {
                trip.subscribers.put(newKey, number);
            }
        }
        for (Notice notice : notices) {
            if (notice.recipient.equals(oldKey)) {
                notice.recipient = newKey;
            }
        }
        return ok("Your mobile number is changed", "Login", login(user));
    }

    private Reply updateUserKeys(User me, JsonObject in) {
        me.installationKey = first(str(in, "installationKey"), me.installationKey);
        me.installationSecretKey = first(str(in, "installationSecretKey"), me.installationSecretKey);
        me.passKey = first(str(in, "passKey"), me.passKey);
        me.smsKey = first(str(in, "smsKey"), me.smsKey);
        return ok("Keys updated", "Login", login(me));
    }

    private boolean keysMatch(User user, JsonObject in) {
        return same(user.verificationKey, str(in, "verificationKey"))
                && matches(user.installationSecretKey, str(in, "installationSecretKey"));
    }

    private Reply openSession(Reply reply, User user) {
        reply.session = UUID.randomUUID().toString();
        sessions.put(reply.session, user);
        return reply;
    }

    private JsonObject login(User user) {
        JsonObject login = new JsonObject();
        put(login, "contactNumber", user.number);
        put(login, "serverSecretCode", user.serverSecretCode);
        put(login, "verificationKey", user.verificationKey);
        return login;
    }

    // contact/ and user/

    private Reply checkContactNumber(JsonObject in) {
        String number = str(in, "contactNumber");
        if (blank(number)) {
            return refuse("Contact number is missing");
        }
        return users.containsKey(key(number)) ? refuse("An account with this number already exists")
                : ok("The number is free", null, null);
    }

    private Reply addContact(User me, JsonObject in) {
        String number = str(in, "contactNumber");
        if (blank(number)) {
            return refuse("Contact number is missing");
        }
        Contact contact = me.contacts.get(key(number));
        if (contact != null && blank(str(in, "tripId"))) {
            return refuse("This contact is already in your list");
        }
        if (contact == null) {
            contact = new Contact();
            me.contacts.put(key(number), contact);
        }
        contact.number = number;
        contact.name = first(str(in, "contactName"), contact.name);
        contact.updatedOn = new Date();
        String image = str(in, "contactImage");
        if (!blank(image)) {
            try {
                contact.image = storePhoto(Base64.getMimeDecoder().decode(image), "image/png");
            } catch (IllegalArgumentException e) {
                // not Base64: the contact keeps its old picture
            }
        }
        Trip trip = trips.get(first(str(in, "tripId"), ""));
        if (trip != null && trip.owner == me) {
            share(trip, number);
        }
        JsonObject resp = new JsonObject();
        put(resp, "appStatus", users.containsKey(key(number)) ? 1 : 0);
        return ok("Contact added", "AddFriendResponse", resp);
    }

    private Reply contactDetails(User me, JsonObject in) {
        String number = str(in, "contactNumber");
        if (blank(number)) {
            return refuse("Contact number is missing");
        }
        Trip trip = trips.get(first(str(in, "tripId"), ""));
        return ok("Contact details", "FriendDTO", friend(me, number, trip != null ? trip : currentTrip(me)));
    }

    /** Marks a contact as default (every trip is shared with it) or as an emergency contact. */
    private Reply markContact(User me, JsonObject in, boolean isDefault) {
        Contact contact = me.contacts.get(key(str(in, "contactNumber")));
        if (contact == null) {
            return refuse("Contact not found");
        }
        if (isDefault) {
            contact.isDefault = Boolean.TRUE.equals(bool(in, "markDefault"));
            Trip trip = trips.get(first(str(in, "tripId"), ""));
            if (contact.isDefault && trip != null && trip.owner == me && "STARTED".equals(trip.state)) {
                share(trip, contact.number);
            }
        } else {
            contact.emergency = Boolean.TRUE.equals(bool(in, "emergencyContact"));
        }
        contact.updatedOn = new Date();
        return ok("Contact updated", null, null);
    }

    private List<Contact> emergencyContacts(User me) {
        List<Contact> list = new ArrayList<Contact>();
        for (Contact contact : me.contacts.values()) {
            if (contact.emergency) {
                list.add(contact);
            }
        }
        return list;
    }

    private Reply friends(User me, Collection<Contact> contacts, Trip trip) {
        JsonArray list = new JsonArray();
        for (Contact contact : contacts) {
            list.add(friend(me, contact.number, trip));
        }
        JsonObject resp = new JsonObject();
        resp.add("friends", list);
        return ok("Contacts", "UserFriendResponse", resp);
    }

    /** A FriendDTO: the number as seen from my contact list, and from the trip when one is given. */
    private JsonObject friend(User me, String number, Trip trip) {
        Contact contact = me.contacts.get(key(number));
        User user = users.get(key(number));
        JsonObject dto = new JsonObject();
        put(dto, "fullName", contact != null && contact.name != null ? contact.name
                : user != null ? name(user) : number);
        put(dto, "contactNumber", contact != null ? contact.number : number);
        put(dto, "profileImage", contact != null && contact.image != null ? contact.image
                : user != null ? user.profileImage : null);
        put(dto, "appInstallationStatus", user != null ? 1 : 0);
        put(dto, "lastUpdated", contact != null ? contact.updatedOn : null);
        put(dto, "defaultContact", contact != null && contact.isDefault);
        put(dto, "knownContact", contact != null);
        put(dto, "sharedTripContact", trip != null && trip.subscribers.containsKey(key(number)));
        put(dto, "emergencyContact", contact != null && contact.emergency);
        put(dto, "numberVerified", user != null);
        put(dto, "contactId", key(number));
        return dto;
    }

    private JsonObject profile(User me) {
        JsonObject dto = new JsonObject();
        put(dto, "firstName", me.firstName);
        put(dto, "lastName", me.lastName);
        put(dto, "profileImage", me.profileImage);
        return dto;
    }

    private Reply profilePicture(User me, List<AppServer.Part> parts) {
        List<String> urls = storePhotos(parts);
        if (urls.isEmpty()) {
            return refuse("No image received");
        }
        me.profileImage = urls.get(0);
        return ok("Profile picture saved", "UserProfileResponseDTO", profile(me));
    }

    /** Keeps the uploaded images and adds them to the driver named by vehicleDriverId or the trip. */
    private Reply uploadImages(User me, List<AppServer.Part> parts) {
        List<String> urls = storePhotos(parts);
        if (urls.isEmpty()) {
            return refuse("No image received");
        }
        String vehicleDriverId = null, tripId = null;
        for (AppServer.Part part : parts) {
            if (part.fileName == null && "vehicleDriverId".equals(part.name)) {
                vehicleDriverId = new String(part.bytes);
            } else if (part.fileName == null && "tripId".equals(part.name)) {
                tripId = new String(part.bytes);
            }
        }
        Driver driver = vehicleDriverId == null ? null : vehicleDrivers.get(vehicleDriverId);
        Trip trip = tripId == null ? null : trips.get(tripId);
        if (driver == null && trip != null && trip.owner == me) {
            driver = trip.driver;
        }
        if (driver != null) {
            driver.images.addAll(urls);
            driver.updatedOn = new Date();
        }
        JsonObject resp = new JsonObject();
        put(resp, "imageURL", urls.get(urls.size() - 1));
        put(resp, "vehicleDriverId", vehicleDriverId);
        put(resp, "status", driver != null ? "ADDED_TO_DRIVER" : "UPLOADED");
        put(resp, "securityCode", trip != null && trip.vehicle != null ? trip.vehicle.securityCode : null);
        return ok(urls.size() + " image(s) saved", "RegistrationImageResponse", resp);
    }

    private List<String> storePhotos(List<AppServer.Part> parts) {
        List<String> urls = new ArrayList<String>();
        for (AppServer.Part part : parts) {
            if (part.fileName != null && part.bytes.length > 0) {
                urls.add(storePhoto(part.bytes, part.type));
            }
        }
        return urls;
    }

    private String storePhoto(byte[] bytes, String type) {
        Photo photo = new Photo();
        photo.bytes = bytes;
        photo.type = type == null || type.contains("octet-stream") ? "image/jpeg" : type;
        String id = nextId("P");
        photos.put(id, photo);
        return base + PHOTO + id;
    }

    // trip/: vehicles and drivers

    private Reply searchVehicle(JsonObject in) {
        Vehicle vehicle = vehicleByNumber(str(in, "registrationNumber"));
        if (vehicle == null) {
            return ok("Vehicle not found", "SearchVehicleResponse", null);
        }
        JsonObject resp = new JsonObject();
        put(resp, "securityCode", vehicle.securityCode);
        put(resp, "registrationNumber", vehicle.registrationNumber);
        put(resp, "vehicleType", vehicle.type);
        put(resp, "driverCount", vehicle.drivers.size());
        return ok("Vehicle found", "SearchVehicleResponse", resp);
    }

    private Reply scan(JsonObject in) {
        Vehicle vehicle = vehicleByCode(str(in, "vehicleSecretCode"));
        if (vehicle == null) {
            return refuse("Invalid code");
        }
        JsonObject resp = new JsonObject();
        put(resp, "vehicleNumber", vehicle.registrationNumber);
        put(resp, "verificationStatus", "VERIFIED");
        return ok("Vehicle verified", "VehicleScanResponse", resp);
    }

    /** Opens a new trip in the vehicle with the code; offers its drivers, the current one first. */
    private Reply confirm(User me, JsonObject in) {
        Vehicle vehicle = vehicleByCode(str(in, "vehicleSecurityCode"));
        if (vehicle == null) {
            return refuse("Vehicle not found");
        }
        Integer type = integer(in, "tripType");
        Trip trip = newTrip(me, type != null ? type : vehicle.type);
        trip.vehicle = vehicle;
        List<Driver> list = new ArrayList<Driver>(vehicle.drivers);
        Collections.reverse(list);
        if (vehicle.current != null) {
            list.remove(vehicle.current);
            list.add(0, vehicle.current);
        }
        JsonArray driverList = new JsonArray();
        for (Driver driver : list) {
            driverList.add(driver(driver));
        }
        JsonObject resp = new JsonObject();
        put(resp, "tripId", trip.id);
        put(resp, "registrationNumber", vehicle.registrationNumber);
        put(resp, "driver", vehicle.current == null ? null : driver(vehicle.current));
        put(resp, "drivers", driverList);
        return ok("Trip confirmed", "TripConfirmResponse", resp);
    }

    /** Registers a driver (and the vehicle when it is new) for the given trip, or for a new one. */
    private Reply registerVehicle(User me, JsonObject in) {
        String number = str(in, "registrationNumber");
        String name = str(in, "driverName");
        if (blank(name)) {
            return refuse("Driver name is missing");
        }
        Trip trip = null;
        if (!blank(str(in, "tripId"))) {
            trip = trips.get(str(in, "tripId"));
            if (trip == null || trip.owner != me) {
                return refuse("Trip not found");
            }
        }
        Vehicle vehicle = vehicleByCode(str(in, "securityCode"));
        if (vehicle == null) {
            vehicle = vehicleByNumber(number);
        }
        Integer type = integer(in, "tripType");
        if (vehicle == null) {
            if (blank(number)) {
                return refuse("Registration number is missing");
            }
            vehicle = new Vehicle();
            vehicle.id = nextId("V");
            vehicle.registrationNumber = number.trim().toUpperCase();
            vehicle.securityCode = code(6).toUpperCase();
            vehicle.type = type;
            vehicles.put(vehicle.id, vehicle);
        }
        Driver driver = new Driver();
        driver.id = nextId("D");
        driver.fullName = name;
        driver.contact = str(in, "driverContact");
        driver.updatedOn = new Date();
        driver.vehicles.add(vehicle);
        drivers.put(driver.id, driver);
        vehicle.drivers.add(driver);
        vehicle.current = driver;
        String vehicleDriverId = nextId("VD");
        vehicleDrivers.put(vehicleDriverId, driver);
        if (trip == null) {
            trip = newTrip(me, type != null ? type : vehicle.type);
        }
        trip.vehicle = vehicle;
        trip.driver = driver;
        JsonObject resp = new JsonObject();
        put(resp, "vehicleId", vehicle.id);
        put(resp, "driverId", driver.id);
        put(resp, "vehicleDriverId", vehicleDriverId);
        put(resp, "securityCode", vehicle.securityCode);
        put(resp, "tripId", trip.id);
        put(resp, "notStartedYet", "NEW".equals(trip.state));
        return ok("Driver saved", "VehicleDriverResponse", resp);
    }

    private Reply driverProfile(JsonObject in) {
        Driver driver = drivers.get(first(str(in, "driverId"), ""));
        return driver == null ? refuse("Driver not found") : ok("Driver profile", "DriverProfileDTO", profile(driver));
    }

    private Reply updateDriver(JsonObject in) {
        Driver driver = drivers.get(first(str(in, "driverId"), ""));
        if (driver == null) {
            return refuse("Driver not found");
        }
        driver.fullName = first(str(in, "fullName"), driver.fullName);
        driver.contact = first(str(in, "contactNumber"), driver.contact);
        driver.licenseNumber = first(str(in, "licenseNumber"), driver.licenseNumber);
        driver.batchNumber = first(str(in, "batchNumber"), driver.batchNumber);
        driver.nickName = first(str(in, "nickName"), driver.nickName);
        driver.updatedOn = new Date();
        return ok("Driver profile saved", "DriverProfileDTO", profile(driver));
    }

    private Reply driverFeedback(JsonObject in) {
        Driver driver = drivers.get(first(str(in, "driverId"), ""));
        if (driver == null) {
            return refuse("Driver not found");
        }
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (Trip trip : newestFirst(trips.values())) {
            if (trip.driver == driver && trip.feedbackOn != null) {
                JsonObject dto = new JsonObject();
                put(dto, "tripId", trip.id);
                put(dto, "tripDate", trip.startTime);
                put(dto, "reviewerName", name(trip.owner));
                put(dto, "reviewerImage", trip.owner.profileImage);
                put(dto, "overspeeding", trip.overspeeding);
                put(dto, "overcharging", trip.overcharging);
                put(dto, "behaviour", trip.behaviour);
                put(dto, "rating", trip.rating);
                put(dto, "submittedOn", trip.feedbackOn);
                put(dto, "message", trip.message);
                list.add(dto);
            }
        }
        JsonObject resp = new JsonObject();
        resp.add("tripFeedbacks", page(list, in));
        return ok("Driver reviews", "DriverFeedbackResponse", resp);
    }

    /** The counts of a driver's trips: started, panics, reports, votes (rating 0 bad, 1 ok, more good). */
    private int[] counts(Driver driver) {
        int[] c = new int[8];
        for (Trip trip : trips.values()) {
            if (trip.driver != driver || trip.startTime == null) {
                continue;
            }
            c[0]++;
            for (Event event : trip.events) {
                if (event.type == PANIC) {
                    c[1]++;
                }
            }
            c[2] += trip.overspeeding ? 1 : 0;
            c[3] += trip.overcharging ? 1 : 0;
            c[4] += trip.behaviour ? 1 : 0;
            if (trip.rating != null) {
                c[trip.rating <= 0 ? 5 : trip.rating == 1 ? 6 : 7]++;
            }
        }
        return c;
    }

    private Double reviewScore(Driver driver) {
        int sum = 0, n = 0;
        for (Trip trip : trips.values()) {
            if (trip.driver == driver && trip.rating != null) {
                sum += trip.rating;
                n++;
            }
        }
        return n == 0 ? null : (double) sum / n;
    }

    private JsonObject driver(Driver driver) {
        int[] c = counts(driver);
        int subscribers = 0;
        for (Trip trip : trips.values()) {
            subscribers += trip.driver == driver ? trip.subscribers.size() : 0;
        }
        JsonObject dto = new JsonObject();
        put(dto, "fullName", driver.fullName);
        put(dto, "profileImage", driver.images.isEmpty() ? null : driver.images.get(0));
        put(dto, "driverId", driver.id);
        put(dto, "updatedOn", driver.updatedOn);
        put(dto, "panicAlertCount", c[1]);
        put(dto, "contactNumber", driver.contact);
        put(dto, "reviewScore", reviewScore(driver));
        put(dto, "subscriberCount", subscribers);
        put(dto, "goodVoteCount", c[7]);
        put(dto, "okVoteCount", c[6]);
        put(dto, "badVoteCount", c[5]);
        return dto;
    }

    private JsonObject profile(Driver driver) {
        int[] c = counts(driver);
        JsonArray images = new JsonArray();
        for (String url : driver.images) {
            images.add(url);
        }
        JsonArray numbers = new JsonArray();
        for (Vehicle vehicle : driver.vehicles) {
            numbers.add(vehicle.registrationNumber);
        }
        Double score = reviewScore(driver);
        JsonObject dto = new JsonObject();
        put(dto, "driverId", driver.id);
        put(dto, "fullName", driver.fullName);
        put(dto, "contact", driver.contact);
        put(dto, "imagesURL", images);
        put(dto, "vehicleNumbers", numbers);
        put(dto, "driverRating", score == null ? null : String.format(Locale.ROOT, "%.1f", score));
        put(dto, "tripCount", c[0]);
        put(dto, "panicAlertCount", c[1]);
        put(dto, "vehicleCount", driver.vehicles.size());
        put(dto, "goodVoteCount", c[7]);
        put(dto, "okVoteCount", c[6]);
        put(dto, "badVoteCount", c[5]);
        put(dto, "overSpeedingCases", c[2]);
        put(dto, "overChargingCases", c[3]);
        put(dto, "behaviourCases", c[4]);
        put(dto, "reportedCases", c[2] + c[3] + c[4]);
        put(dto, "driverProfileImage", driver.images.isEmpty() ? null : driver.images.get(0));
        put(dto, "licenseNumber", driver.licenseNumber);
        put(dto, "batchNumber", driver.batchNumber);
        put(dto, "nickName", driver.nickName);
        return dto;
    }

    // trip/: the trip itself

    private Reply startTrip(User me, JsonObject in) {
        Trip trip = ownTrip(me, in);
        if (trip == null) {
            return refuse("Trip not found");
        }
        if ("FINISHED".equals(trip.state)) {
            return refuse("This trip is finished");
        }
        if (!blank(str(in, "driverId"))) {
            Driver driver = drivers.get(str(in, "driverId"));
            if (driver == null) {
                return refuse("Driver not found");
            }
            trip.driver = driver;
            if (trip.vehicle != null) {
                trip.vehicle.current = driver;
            }
        }
        if (integer(in, "tripType") != null) {
            trip.type = integer(in, "tripType");
        }
        start(trip);
        JsonObject resp = new JsonObject();
        put(resp, "tripUID", trip.uid);
        if (trip.driver != null) {
            put(resp, "driverId", trip.driver.id);
            put(resp, "driverName", trip.driver.fullName);
            put(resp, "driverProfileImage", trip.driver.images.isEmpty() ? null : trip.driver.images.get(0));
        }
        put(resp, "vehicleNumber", trip.vehicle == null ? null : trip.vehicle.registrationNumber);
        return ok("Trip started", "TrackTripResponse", resp);
    }

    private Reply startPersonalTrip(User me, JsonObject in) {
        Integer type = integer(in, "tripType");
        if (type == null) {
            return refuse("Trip type is missing");
        }
        Trip trip = newTrip(me, type);
        start(trip);
        // The app keeps these numbers as its emergency contacts for the panic alert.
        JsonArray numbers = new JsonArray();
        for (Contact contact : emergencyContacts(me)) {
            numbers.add(contact.number);
        }
        JsonObject resp = new JsonObject();
        put(resp, "tripType", type);
        put(resp, "tripId", trip.id);
        put(resp, "defaultContactNumbers", numbers);
        put(resp, "tripUID", trip.uid);
        return ok("Trip started", "PersonalTripResponse", resp);
    }

    /** A new trip is shared with the owner's default contacts, who are told it started. */
    private void start(Trip trip) {
        if (!"NEW".equals(trip.state)) {
            return;
        }
        trip.state = "STARTED";
        trip.startTime = new Date();
        for (Contact contact : trip.owner.contacts.values()) {
            if (contact.isDefault) {
                trip.subscribers.put(key(contact.number), contact.number);
            }
        }
        event(trip, STARTED, "Trip started", title(trip), trip.subscribers.keySet());
    }

    private Reply ongoingTrip(User me, JsonObject in) {
        Trip trip = trips.get(first(str(in, "tripId"), ""));
        if (trip == null) {
            return refuse("Trip not found");
        }
        if (trip.owner != me && !trip.subscribers.containsKey(key(me.number))) {
            return refuse("You have no permission to view this trip");
        }
        JsonObject resp = new JsonObject();
        if (trip.driver != null) {
            put(resp, "driverId", trip.driver.id);
            put(resp, "driverName", trip.driver.fullName);
            put(resp, "driverPhone", trip.driver.contact);
            put(resp, "driverProfileImage", trip.driver.images.isEmpty() ? null : trip.driver.images.get(0));
        }
        put(resp, "registrationNumber", trip.vehicle == null ? null : trip.vehicle.registrationNumber);
        put(resp, "passengerName", name(trip.owner));
        put(resp, "tripType", trip.type);
        put(resp, "locationDump", locationDump(trip).toString());
        return ok("Ongoing trip", "OngoingTripResponse", resp);
    }

    private Reply tripLog(User me, JsonObject in) {
        Trip trip = ownTrip(me, in);
        if (trip == null) {
            return refuse("Trip not found");
        }
        String message = str(in, "message");
        if (blank(message)) {
            return refuse("The log is empty");
        }
        event(trip, TRIP_LOG, "Trip log", message, trip.subscribers.keySet());
        return ok("Log submitted", null, null);
    }

    private Reply tripLocation(User me, JsonObject in) {
        Trip trip = ownTrip(me, in);
        Double latitude = dbl(in, "latitude"), longitude = dbl(in, "longitude");
        if (trip == null || latitude == null || longitude == null) {
            return refuse(trip == null ? "Trip not found" : "Location is missing");
        }
        addPoint(trip, latitude, longitude, new Date(), null);
        return ok("Location saved", null, null);
    }

    /** Saves a batch of points; a point already saved (same time and place) only takes the new wait time. */
    private Reply saveLocations(User me, JsonObject in) {
        Trip trip = ownTrip(me, in);
        if (trip == null) {
            return refuse("Trip not found");
        }
        JsonElement list = in.get("locationDatas");
        int saved = 0;
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject data = e.getAsJsonObject();
                Double latitude = dbl(data, "latitude"), longitude = dbl(data, "longitude");
                if (latitude != null && longitude != null) {
                    Long wait = dbl(data, "waitTime") == null ? null : dbl(data, "waitTime").longValue();
                    addPoint(trip, latitude, longitude, first(date(data, "createdOn"), new Date()), wait);
                    saved++;
                }
            }
        }
        if (Boolean.TRUE.equals(bool(in, "updateWaitTimeOnly")) && dbl(in, "waitTime") != null
                && !trip.points.isEmpty()) {
            trip.points.get(trip.points.size() - 1).waitTime = dbl(in, "waitTime").longValue();
        }
        return ok(saved + " location(s) saved", null, null);
    }

    private void addPoint(Trip trip, double latitude, double longitude, Date createdOn, Long waitTime) {
        for (Point point : trip.points) {
            if (point.createdOn.equals(createdOn) && point.latitude == latitude && point.longitude == longitude) {
                point.waitTime = waitTime != null ? waitTime : point.waitTime;
                return;
            }
        }
        Point point = new Point();
        point.latitude = latitude;
        point.longitude = longitude;
        point.createdOn = createdOn;
        point.waitTime = waitTime;
        int i = trip.points.size();
        while (i > 0 && trip.points.get(i - 1).createdOn.after(createdOn)) {
            i--;
        }
        trip.points.add(i, point);
    }

    /** The points as a JSON list of LocationDump, each with the distance covered up to it. */
    private JsonArray locationDump(Trip trip) {
        JsonArray dump = new JsonArray();
        double distance = 0;
        Point last = null;
        for (Point point : trip.points) {
            distance += last == null ? 0 : metres(last, point);
            last = point;
            JsonObject dto = new JsonObject();
            put(dto, "latitude", point.latitude);
            put(dto, "longitude", point.longitude);
            put(dto, "createdOn", point.createdOn);
            put(dto, "distance", distance);
            put(dto, "waitingTime", point.waitTime);
            dump.add(dto);
        }
        return dump;
    }

    /** The distance along the saved points, in metres. */
    private double distance(Trip trip) {
        double distance = 0;
        for (int i = 1; i < trip.points.size(); i++) {
            distance += metres(trip.points.get(i - 1), trip.points.get(i));
        }
        return distance;
    }

    private static double metres(Point a, Point b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Ends the trip: its end time is now and its distance is that of the saved points. */
    private Reply finish(User me, JsonObject in) {
        Trip trip = ownTrip(me, in);
        if (trip == null) {
            return refuse("Trip not found");
        }
        if (!"FINISHED".equals(trip.state)) {
            trip.state = "FINISHED";
            trip.endTime = new Date();
            event(trip, FINISH_TRIP, "Trip finished",
                    String.format(Locale.ROOT, "%.2f km in %d min", distance(trip) / 1000, minutes(trip)),
                    trip.subscribers.keySet());
        }
        JsonObject resp = new JsonObject();
        put(resp, "tripId", trip.id);
        put(resp, "driverName", trip.driver == null ? null : trip.driver.fullName);
        put(resp, "driverPhone", trip.driver == null ? null : trip.driver.contact);
        put(resp, "overspeeding", trip.overspeeding);
        put(resp, "overcharging", trip.overcharging);
        put(resp, "badBehaviour", trip.behaviour);
        return ok("Trip finished", "FinishTripResponse", resp);
    }

    private long minutes(Trip trip) {
        Date start = first(trip.startTime, trip.createdOn);
        return ((trip.endTime == null ? new Date() : trip.endTime).getTime() - start.getTime()) / 60000;
    }

    private Reply report(User me, JsonObject in) {
        Trip trip = ownTrip(me, in);
        if (trip == null) {
            return refuse("Trip not found");
        }
        int[] types = {OVERSPEEDING, OVERCHARGING, BAD_BEHAVE};
        String[] keys = {"overspeeding", "overcharging", "behaviour"};
        String[] titles = {"Over speeding reported", "Over charging reported", "Bad behaviour reported"};
        for (int i = 0; i < types.length; i++) {
            if (Boolean.TRUE.equals(bool(in, keys[i]))) {
                trip.overspeeding |= i == 0;
                trip.overcharging |= i == 1;
                trip.behaviour |= i == 2;
                event(trip, types[i], titles[i], title(trip), trip.subscribers.keySet());
            }
        }
        return ok("Reported", null, null);
    }

    private Reply feedback(User me, JsonObject in) {
        Trip trip = ownTrip(me, in);
        if (trip == null) {
            return refuse("Trip not found");
        }
        trip.overspeeding |= Boolean.TRUE.equals(bool(in, "overspeeding"));
        trip.overcharging |= Boolean.TRUE.equals(bool(in, "overcharging"));
        trip.behaviour |= Boolean.TRUE.equals(bool(in, "behaviour"));
        trip.rating = integer(in, "rating");
        trip.amountPaid = dbl(in, "amountPaid");
        trip.message = str(in, "message");
        trip.feedbackOn = new Date();
        event(trip, SUBMIT_FEEDBACK, "Feedback submitted", first(trip.message, title(trip)),
                trip.subscribers.keySet());
        return ok("Thanks for your feedback", null, null);
    }

    private Reply tripList(User me, JsonObject in) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (Trip trip : newestFirst(trips.values())) {
            if (trip.owner == me) {
                JsonObject dto = new JsonObject();
                put(dto, "tripId", trip.id);
                put(dto, "groupId", trip.id);
                put(dto, "tripType", trip.type);
                put(dto, "title", title(trip));
                put(dto, "startTime", first(trip.startTime, trip.createdOn));
                list.add(dto);
            }
        }
        JsonObject resp = new JsonObject();
        resp.add("trips", page(list, in));
        return ok("Trips", "UserTripResponse", resp);
    }

    private Reply subscribers(User me, JsonObject in) {
        Trip trip = ownTrip(me, in);
        if (trip == null) {
            return refuse("Trip not found");
        }
        JsonArray list = new JsonArray();
        for (String number : trip.subscribers.values()) {
            list.add(friend(me, number, trip));
        }
        JsonObject resp = new JsonObject();
        resp.add("friends", list);
        return ok("Trip subscribers", "UserFriendResponse", resp);
    }

    private Reply shareTrip(User me, JsonObject in, boolean share) {
        Trip trip = ownTrip(me, in);
        String number = str(in, "contactNumber");
        if (trip == null || blank(number)) {
            return refuse(trip == null ? "Trip not found" : "Contact number is missing");
        }
        if (share) {
            share(trip, number);
            return ok("Trip shared", null, null);
        }
        return trip.subscribers.remove(key(number)) == null ? refuse("The trip is not shared with this contact")
                : ok("Trip sharing stopped", null, null);
    }

    private void share(Trip trip, String number) {
        if (!trip.subscribers.containsKey(key(number))) {
            trip.subscribers.put(key(number), number);
            event(trip, ADD_TO_SHARE_LIST, "Trip shared with you", title(trip), Collections.singleton(key(number)));
        }
    }

    // notification/

    /** Tells the emergency contacts (who then follow the trip) and everyone already following it. */
    private Reply panicAlert(User me, JsonObject in) {
        Trip trip = ownTrip(me, in);
        if (trip == null) {
            return refuse("Trip not found");
        }
        List<Contact> contacts = emergencyContacts(me);
        for (Contact contact : contacts) {
            trip.subscribers.put(key(contact.number), contact.number);
        }
        Point last = trip.points.isEmpty() ? null : trip.points.get(trip.points.size() - 1);
        event(trip, PANIC, "Panic alert", last == null ? "Location not known yet"
                : "Last known location " + last.latitude + "," + last.longitude, trip.subscribers.keySet());
        return ok("Alert sent to " + trip.subscribers.size() + " contact(s)", null, null);
    }

    /** My feed: one row a followed trip, its newest notice, with the count of notices not yet seen. */
    private Reply notifications(User me, JsonObject in) {
        Map<Trip, List<Notice>> groups = new LinkedHashMap<Trip, List<Notice>>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice notice = notices.get(i);
            Trip trip = notice.event.trip;
            if (notice.recipient.equals(key(me.number)) && trip.subscribers.containsKey(key(me.number))) {
                if (!groups.containsKey(trip)) {
                    groups.put(trip, new ArrayList<Notice>());
                }
                groups.get(trip).add(notice);
            }
        }
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (List<Notice> group : groups.values()) {
            int unread = 0;
            for (Notice notice : group) {
                unread += notice.read ? 0 : 1;
            }
            list.add(put(notification(group.get(0).id, group.get(0).event), "unreadCount", unread));
        }
        JsonObject resp = new JsonObject();
        resp.add("userNotifications", page(list, in));
        return ok("Notifications", "NotificationResponse", resp);
    }

    /** One trip's thread: all its events for the owner, a follower's own notices (now seen) for a follower. */
    private Reply notificationDetails(User me, JsonObject in) {
        Trip trip = trips.get(first(str(in, "groupId"), ""));
        for (Notice notice : notices) {
            if (trip == null && notice.id.equals(str(in, "notificationId"))) {
                trip = notice.event.trip;
            }
        }
        if (trip == null) {
            return refuse("Trip not found");
        }
        JsonArray list = new JsonArray();
        if (trip.owner == me) {
            for (int i = trip.events.size() - 1; i >= 0; i--) {
                list.add(notification(trip.events.get(i).id, trip.events.get(i)));
            }
        } else if (trip.subscribers.containsKey(key(me.number))) {
            for (int i = notices.size() - 1; i >= 0; i--) {
                Notice notice = notices.get(i);
                if (notice.event.trip == trip && notice.recipient.equals(key(me.number))) {
                    notice.read = true;
                    list.add(notification(notice.id, notice.event));
                }
            }
        } else {
            return refuse("You have no permission to view this trip");
        }
        JsonObject dto = new JsonObject();
        put(dto, "tripId", trip.id);
        put(dto, "tripUID", trip.uid);
        put(dto, "tripType", trip.type);
        put(dto, "title", title(trip));
        put(dto, "startTime", first(trip.startTime, trip.createdOn));
        put(dto, "distanceCovered", distance(trip));
        if (trip.driver != null) {
            put(dto, "driverId", trip.driver.id);
            put(dto, "driverName", trip.driver.fullName);
            put(dto, "contactNumber", trip.driver.contact);
            put(dto, "imageURL", trip.driver.images.isEmpty() ? null : trip.driver.images.get(0));
        }
        put(dto, "vehicleNumber", trip.vehicle == null ? null : trip.vehicle.registrationNumber);
        JsonObject resp = new JsonObject();
        resp.add("userNotifications", list);
        resp.add("userTripDTO", dto);
        put(resp, "passengerName", name(trip.owner));
        return ok("Trip details", "NotificationResponse", resp);
    }

    private JsonObject notification(String id, Event event) {
        JsonObject sender = new JsonObject();
        put(sender, "fullName", name(event.trip.owner));
        put(sender, "profileImage", event.trip.owner.profileImage);
        JsonObject dto = new JsonObject();
        put(dto, "notificationId", id);
        put(dto, "groupId", event.trip.id);
        put(dto, "type", event.type);
        put(dto, "title", event.title);
        put(dto, "description", event.description);
        put(dto, "senderDTO", sender);
        put(dto, "createdOn", event.createdOn);
        return dto;
    }

    /** Records an event of the trip and puts a notice of it in each recipient's list. */
    private void event(Trip trip, int type, String title, String description, Collection<String> recipients) {
        Event event = new Event();
        event.id = nextId("E");
        event.type = type;
        event.title = title;
        event.description = description;
        event.trip = trip;
        trip.events.add(event);
        for (String recipient : recipients) {
            Notice notice = new Notice();
            notice.id = nextId("N");
            notice.recipient = recipient;
            notice.event = event;
            notices.add(notice);
        }
    }

    // helpers

    private Trip newTrip(User me, Integer type) {
        Trip trip = new Trip();
        trip.id = nextId("T");
        trip.uid = code(8);
        trip.owner = me;
        trip.type = type;
        trips.put(trip.id, trip);
        return trip;
    }

    private Trip ownTrip(User me, JsonObject in) {
        Trip trip = trips.get(first(str(in, "tripId"), ""));
        return trip != null && trip.owner == me ? trip : null;
    }

    /** The trip of mine that runs now, if any. */
    private Trip currentTrip(User me) {
        Trip current = null;
        for (Trip trip : trips.values()) {
            current = trip.owner == me && "STARTED".equals(trip.state) ? trip : current;
        }
        return current;
    }

    private String title(Trip trip) {
        int type = trip.type == null || trip.type < 1 || trip.type >= TRIP_TYPES.length ? 0 : trip.type;
        return (type == 0 ? "Trip" : TRIP_TYPES[type] + " trip")
                + (trip.vehicle == null ? "" : " " + trip.vehicle.registrationNumber);
    }

    private static List<Trip> newestFirst(Collection<Trip> all) {
        List<Trip> list = new ArrayList<Trip>(all);
        Collections.reverse(list);
        return list;
    }

    /** The slice from firstResult (an offset) of at most maxCount rows. */
    private static JsonArray page(List<JsonElement> list, JsonObject in) {
        Integer first = integer(in, "firstResult"), max = integer(in, "maxCount");
        int from = Math.min(list.size(), first == null ? 0 : Math.max(0, first));
        int to = max == null ? list.size() : Math.min(list.size(), from + max);
        JsonArray page = new JsonArray();
        for (JsonElement e : list.subList(from, to)) {
            page.add(e);
        }
        return page;
    }

    private Vehicle vehicleByNumber(String number) {
        for (Vehicle vehicle : vehicles.values()) {
            if (number != null && plate(vehicle.registrationNumber).equals(plate(number))) {
                return vehicle;
            }
        }
        return null;
    }

    private Vehicle vehicleByCode(String code) {
        for (Vehicle vehicle : vehicles.values()) {
            if (code != null && vehicle.securityCode.equalsIgnoreCase(code.trim())) {
                return vehicle;
            }
        }
        return null;
    }

    /** A registration number without spaces or dashes, in capitals. */
    private static String plate(String number) {
        return number.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    /** A phone number by its digits, so that "98450 12345" and "9845012345" are one number. */
    private static String key(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? number.trim() : digits;
    }

    private static String name(User user) {
        String name = ((user.firstName == null ? "" : user.firstName) + " "
                + (user.lastName == null ? "" : user.lastName)).trim();
        return name.isEmpty() ? user.number : name;
    }

    private String nextId(String prefix) {
        return prefix + (++lastId);
    }

    private String code(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        return code.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static <T> T first(T a, T b) {
        return a != null ? a : b;
    }

    /** Both given and equal. */
    private static boolean same(String stored, String sent) {
        return stored != null && stored.equals(sent);
    }

    /** Equal when one is stored; nothing stored matches anything. */
    private static boolean matches(String stored, String sent) {
        return stored == null || stored.equals(sent);
    }

    private static Reply ok(String text, String type, JsonElement obj) {
        Reply r = new Reply();
        r.code = OK;
        r.text = text;
        r.type = type;
        r.obj = obj;
        return r;
    }

    private static Reply refuse(String text) {
        Reply r = new Reply();
        r.code = REFUSED;
        r.text = text;
        return r;
    }
}
