// A Titanium app's app.js: records from the microphone, stops, plays the recording back.
var mic = require('jp.co.fenvinia.al.mic');
Ti.API.info(mic.GetTestString('abc'));

var rec = mic.createRecord({message: 'hi'});
rec.createAudioRecorder();
Ti.API.info('file: ' + rec.getAudioFilePath() + ', max ' + rec.getDuration() + ' ms');
rec.start();
rec.stop();
rec.play();
rec.stopPlay();
rec.playFile(rec.getAudioFilePath());

// Left recording: the device stops it once the max duration has passed.
rec.start();
