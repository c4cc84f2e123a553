package net.VelneNex.videodownloader;
