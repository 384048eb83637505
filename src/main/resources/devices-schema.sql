-- Device registry of the identity providers (EssentialIdentityProviders.xml).
CREATE TABLE IF NOT EXISTS DEVICEREGISTRY (appId VARCHAR(128), deviceName VARCHAR(128), activationStatus INT);
