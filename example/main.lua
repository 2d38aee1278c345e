-- A short Corona main.lua that uses every job of the InMobi plug-in.
local inmobi = require "plugin.inmobi"
local C = inmobi.CONSTANTS

local interstitial

local function listener(event)
	local fields = {}
	for key, value in pairs(event) do
		if value == true then fields[#fields + 1] = key end
	end
	table.sort(fields)
	print("event " .. event.name .. " " .. table.concat(fields, " ") .. (event.message and (" " .. event.message) or ""))
	if event.name == "interstitialEvent" and event.onAdRequestCompleted then
		interstitial.show()
	end
end

inmobi.initWithParams("4028cb8b2c3a0b45012c406823080266", listener, {
	logLevel = C.LOGLEVEL_DEBUG,
	gender = C.GENDER_FEMALE,
	education = C.EDUCATION_COLLEGEORGRADUATE,
	dob = "05-11-1990",
	income = 25000,
	age = 24,
	maritalStatus = C.MARITAL_STATUS_SINGLE,
	hasChildren = C.FALSE,
	language = "en",
	interests = "cars,music",
	postalCode = "560001",
	deviceIdMasks = { C.EXCLUDE_ODIN1, C.EXCLUDE_UM5_ID },
	city = "Bangalore", state = "Karnataka", country = "India",
	location = C.TRUE,
})

local analytics = inmobi.getAnalytics()
analytics.startSessionManually({ source = "example" })
analytics.beginSection("level1", { difficulty = "easy" })
analytics.tagEvent("score", { points = 100 })
analytics.endSection("level1", {})
analytics.endSessionManually({})

local banner = inmobi.createBannerAd(C.ADSIZE_300X250, { x = 10, y = 20, refreshInterval = 30, keywords = "vehicles" })
banner.show()
banner.hide()

interstitial = inmobi.createInterstitialAd({ keywords = "vehicles" })
interstitial.load()
