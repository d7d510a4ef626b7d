// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderChomeiFPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderChomeiFPlayer extends RenderBijuuBase { }
