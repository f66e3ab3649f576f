export const Config = { debug: true, preheat: [] };
